/*
 * Base activity for screens built from a data-binding layout, a view object and a presenter.
 * onCreate first settles the process-wide colour mode once, then sets the content view, creates
 * the view and the presenter through overridable factories, attaches one to the other and
 * registers them as lifecycle observers. onDestroy detaches the presenter and removes the activity
 * from FinishAllActivity's list.
 */
package com.pelmebex.common.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleObserver
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AndroidQUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.valtalia.base.frame.mosby.delegate.MvpFactory

/**
 * Description: MVP_Activity基类. Binds the layout, then creates the view and presenter named in
 * the type arguments; the view (and a presenter that is a LifecycleObserver) follows the lifecycle.
 */
abstract class MvpBaseActivity<V : BaseMvpView, P : BasePresenter<V>, T : ViewDataBinding> : AppCompatActivity() {
    companion object {
        /** The colour mode this process runs in: read once, from "openFollowSys" and "isLight". */
        @JvmStatic
        var isLight = true
        /**
         * Shared by every subclass. After the first onCreate, later activities, including ones
         * recreated after a configuration change, keep the first value.
         */
        private var modeRead = false
    }

    lateinit var binding: T
    lateinit var mvpView: V
    lateinit var presenter: P

    abstract fun getLayoutId(): Int

    open fun createView(): V = MvpFactory.create(this, 0)

    open fun createPresenter(): P = MvpFactory.create(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!modeRead) {
            val prefs = SharedPreferencesHelper.getInstance(this)
            // Follows the system night flag only on Android Q with openFollowSys set, where night
            // mode gives false. Otherwise the stored isLight is used, defaulting to true.
            isLight = if (AndroidQUtil.isAndroidQ() && prefs.getBoolean("openFollowSys", false)) {
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
            } else prefs.getBoolean("isLight", true)
            modeRead = true
        }
        super.onCreate(savedInstanceState)
        FinishAllActivity.add(this)
        // The lateinit fields are assigned here in this order; reading binding, mvpView or
        // presenter before onCreate throws.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        mvpView = createView()
        presenter = createPresenter()
        presenter.attachView(mvpView)
        lifecycle.addObserver(mvpView)
        (presenter as? LifecycleObserver)?.let { lifecycle.addObserver(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // From here on the presenter's isViewAttached is false.
        presenter.detachView()
        FinishAllActivity.remove(this)
    }
}
