/*
 * Keeps the daily check-in state: the server's check-in record (signBean) with the time it was
 * obtained, a list of checked-in calendar days, and a per-day read-word count, all mirrored in
 * shared preferences. The single instance restores what it can in init and asks the server only
 * when the cached record is missing or not from today. Both sign() and the fetch path pass
 * responses to analyseData, the only place signBean and signDate are replaced from the network.
 * checkSign() repeats the fetch when the held record belongs to an earlier day.
 */
package com.pelmebex.voaenglish.manager

import android.os.Parcel
import android.text.TextUtils
import android.text.format.DateUtils
import com.google.gson.Gson
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class SignInManager private constructor() {
    /**
     * Last check-in record whose status was 200, set by analyseData or restored in init from the
     * "signStr" preference.
     */
    var signBean: SignBean? = null
    /**
     * When signBean was obtained; checkSign compares it with today to decide whether to fetch
     * again.
     */
    var signDate: Date? = null
    /**
     * Checked-in days, persisted as a JSON array under "SignDays"; init caps the list at the
     * newest 31 entries.
     */
    var signDayList = ArrayList<CalendarDay>()
    /**
     * Words read today, loaded in init and saved by saveReadWordCount under a key that includes
     * today's date.
     */
    var readWordCount = 0

    /**
     * Appends 37 days (a run of 31 and a run of 6) to signDayList and writes the whole list to
     * "SignDays", skipping the duplicate check in sign(); the next init trims the stored list back
     * to 31.
     */
    fun addTestData() {
        for (i in 1..31) {
            val parcel = Parcel.obtain()
            parcel.writeInt(2021)
            parcel.writeInt(12)
            parcel.writeInt(i)
            // Rewinds the parcel so the CalendarDay constructor reads the three ints from the
            // start, in the order they were written.
            parcel.setDataPosition(0)
            signDayList.add(CalendarDay(parcel))
            parcel.recycle()
        }
        for (i in 1..6) {
            val parcel = Parcel.obtain()
            parcel.writeInt(2022)
            parcel.writeInt(1)
            parcel.writeInt(i)
            parcel.setDataPosition(0)
            signDayList.add(CalendarDay(parcel))
            parcel.recycle()
        }
        SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
            .setValue("SignDays", Gson().toJson(signDayList.toArray()))
    }

    /**
     * Reads the persisted check-in days; a missing or empty preference yields an empty list
     * instead of reaching the Gson parse.
     */
    private val signDays: Collection<CalendarDay>
        private get() {
            val signStr = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                .getValue("SignDays")
            if (TextUtils.isEmpty(signStr)) return ArrayList()
            val resultData = ArrayList<CalendarDay>()
            val signDays = Gson().fromJson(signStr, Array<CalendarDay>::class.java)
            resultData.addAll(signDays)
            return resultData
        }
    /**
     * Local date as yyyy-MM-dd, used as a key prefix so each day's read-word count is stored under
     * its own key.
     */
    private val todayStr: String
        private get() {
            val now = Date()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            return sdf.format(now)
        }

    /**
     * Because the key changes with the date, an init on a later day finds no value for its key and
     * starts from 0.
     */
    fun saveReadWordCount() {
        SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
            .setValue(todayStr + "rwc", readWordCount)
    }

    /**
     * Builds request parameters: userObjectId only when a user record exists, plus a device id.
     */
    private val checkMap: HashMap<String, String>
        private get() {
            val param = HashMap<String, String>()
            val userInfo = DbUtil.getUserInfo(VoaApplication.getAppContext())
            if (userInfo != null) {
                param["userObjectId"] = userInfo.userOpenId
            }
            var udid = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                .getValue("udid")
            if (TextUtils.isEmpty(udid)) {
                // A UUID without dashes is 32 hex characters; the first 16 become the id, which is
                // stored so later calls reuse the same value.
                udid = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
                SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                    .setValue("udid", udid)
            }
            param["udid"] = udid
            return param
        }

    /**
     * Parses the response data as SignBean; null or empty data, or any status other than 200,
     * leaves the previous record and date untouched.
     */
    private fun analyseData(info: BaseInfo<String>?) {
        if (info != null) {
            val data = info.data
            if (data != null && !TextUtils.isEmpty(data)) {
                val bean = Gson().fromJson(data, SignBean::class.java)
                if (bean.status == 200) {
                    signBean = bean
                    val now = System.currentTimeMillis()
                    signDate = Date(now)
                    // Saves the raw JSON and the epoch-millisecond string so init can restore them
                    // without a request on the same day.
                    SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                        .setValue("signStr", data) //保存签到信息
                    SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                        .setValue("signDate", now.toString()) //保存签到日期
                }
            }
        }
    }

    /**
     * Adds today at most once so repeated calls don't grow the list, then posts the check-in
     * whether or not today was already present.
     */
    fun sign() {
        if (!signDayList.contains(CalendarDay.today())) {
            signDayList.add(CalendarDay.today())
            SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                .setValue("SignDays", Gson().toJson(signDayList.toArray()))
        }
        // Failures go to an empty callback, so only a successful response reaches analyseData.
        Logic.create(checkMap)
            .action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { t, callback ->
                return@Action ApiRequest.serviceWB(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                    override fun request(service: VoaApi): Observable<Result<BaseInfo<String>>> {
                        return service.dailyAttendance(t)
                    }
                }).subscribe(VoaApplication.getAppContext(), callback)
            }).event().setFailureCallback(FailureCallback { _, _ -> })
            .setSuccessCallback(SuccessCallback { info -> analyseData(info) }).start()
    }

    /**
     * Same request chain as sign(), but it calls getDailyAttendance and leaves signDayList alone.
     */
    private fun getSignDataFromNet() {
        Logic.create(checkMap)
            .action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { t, callback ->
                return@Action ApiRequest.serviceWB(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                    override fun request(service: VoaApi): Observable<Result<BaseInfo<String>>> {
                        return service.getDailyAttendance(t)
                    }
                }).subscribe(VoaApplication.getAppContext(), callback)
            }).event().setFailureCallback(FailureCallback { _, _ -> })
            .setSuccessCallback(SuccessCallback { info -> analyseData(info) }).start()
    }

    /**
     * Starts a fetch when no record is held, then returns signBean as it stands; a fetched record
     * is stored only through analyseData.
     */
    @get:Synchronized
    val signData: SignBean?
        get() {
            if (signBean == null) {
                getSignDataFromNet()
            }
            return signBean
        }

    /**
     * Fetches when no record is held or signDate is not today; a null signDate becomes time 0,
     * which isToday rejects, so that case also fetches.
     */
    @Synchronized
    fun checkSign() {
        if (signBean != null) {
            val signDate = signDate
            var time = 0L
            if (signDate != null) {
                time = signDate.time
            }

            if (!DateUtils.isToday(time)) {
                getSignDataFromNet()
            }
        } else {
            getSignDataFromNet()
        }
    }

    /**
     * Holds the single instance, created when getInstance first touches this object; init runs at
     * that point.
     */
    private object SignInManagerHolder {
        val HOLDER = SignInManager()
    }

    companion object {
        fun getInstance(): SignInManager = SignInManagerHolder.HOLDER
    }

    /**
     * Restores the record only when the stored signDate is today and signStr parses to a non-null
     * bean; every other branch falls back to a network fetch.
     */
    init {
        var signDate =
            SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                .getValue("signDate")
        if (!TextUtils.isEmpty(signDate)) {
            if (DateUtils.isToday(signDate.toLong())) {
                val signStr =
                    SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                        .getValue("signStr")
                if (TextUtils.isEmpty(signStr)) {
                    getSignDataFromNet()
                } else {
                    val signBean = Gson().fromJson(signStr, SignBean::class.java)
                    if (signBean == null) {
                        getSignDataFromNet()
                    } else {
                        this.signBean = signBean
                        this.signDate = Date(signDate.toLong())
                    }
                }
            } else {
                getSignDataFromNet()
            }
        } else {
            getSignDataFromNet()
        }
        readWordCount = SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
            .getIntValue(todayStr + "rwc", 0)
        signDayList.addAll(signDays)
        // Keeps only the newest 31 days: with 37 entries the filter keeps indices 6 through 36,
        // and the trimmed list is written back.
        if (signDayList.size > 31) {
            signDayList =
                ArrayList(signDayList.filterIndexed { index, _ -> index >= signDayList.size - 31 })
            SharedPreferencesHelper.getInstance(VoaApplication.getAppContext())
                .setValue("SignDays", Gson().toJson(signDayList.toArray()))
        }
    }
}
