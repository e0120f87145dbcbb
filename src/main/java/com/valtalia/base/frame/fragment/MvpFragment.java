package com.valtalia.base.frame.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valtalia.base.frame.mosby.delegate.MvpFactory;
import com.valtalia.base.frame.mosby.delegate.MvpPresenter;
import com.valtalia.base.frame.mosby.delegate.MvpView;

/**
 * MVP fragment: the view and presenter named in the type arguments are created and joined when
 * the fragment is attached, and parted when it is destroyed.
 */
public abstract class MvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment {
    private V mvpView;
    private P presenter;

    public abstract int getLayoutId();

    public V getMvpView() {
        return mvpView;
    }

    public P getPresenter() {
        return presenter;
    }

    protected V createView() {
        return MvpFactory.create(this, 0);
    }

    protected P createPresenter() {
        return MvpFactory.create(this, 1);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mvpView == null) {
            mvpView = createView();
            presenter = createPresenter();
            presenter.attachView(mvpView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
