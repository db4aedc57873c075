/*
 * A single lazily created holder shares mutable state across the app. It holds session and auth
 * values, unit and push preferences, profile and device lists, weight data per week, month and
 * year, version info and the main and sub fragments. All callers share this one instance, with no
 * synchronization. clear() swaps in a fresh instance for later getInstance calls, but references
 * obtained earlier still point at the old object. The static fragment fields are not touched by
 * clear().
 */
package com.mimera.scale.cn.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.mimera.scale.cn.data.AppVersion;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.data.DeviceVersion;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.data.WeightData;
import com.mimera.scale.cn.data.WeightHistory;
import com.mimera.scale.cn.ui.main.fragment.MainFragment;
import com.mimera.scale.cn.ui.main.fragment.SubFragment;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

@SuppressWarnings("All")
public class TOIData {
    private static TOIData mTOIData = null;
    /**
     * Created once when the class loads, replaceable through the setters, and kept across clear().
     */
    private static MainFragment mMainFragment = new MainFragment();
    private static SubFragment mSubFragment = new SubFragment();
    /**
     * Set by TOIApplication to "en", "ko", "ja", "Hans" or "Hant"; null until that runs.
     */
    public String mLocale;
    public boolean result = false;
    public String code = "";
    public String message = "";
    public String UUID = null;
    public String PushToken = "";
    public boolean IsPush = true;
    public String WeightUnit;
    public String X_Auth_Token = "";
    public String AccessToken = "";
    public String KakaoUserId = "";
    public String HeightUnit;
    /**
     * -1 means no server user id has been stored yet.
     */
    public long ServerUserId = -1;
    public String ServerUserToken = "";
    private ArrayList<UserProfiles> mProfileList = new ArrayList<>();
    private ArrayList<DeviceData> mDeviceList = new ArrayList<>();
    /**
     * Only the week list has a setter, so the month and year lists change only through the
     * references their getters return.
     */
    private ArrayList<WeightData> mWeekWeightData = new ArrayList<>();
    private ArrayList<WeightData> mMonthWeightData = new ArrayList<>();
    private ArrayList<WeightData> mYearWeightData = new ArrayList<>();
    /**
     * Folder name used by the feedback paths; the default "images" gives "images/images.json" and
     * "images/".
     */
    private String mCurrentFeedBack = "images";
    private String mTimeZone = "";
    private WeightHistory mHistoryData = null;
    /**
     * Starts true so the first reader loads data; TOIApplication sets it true again on each
     * configuration change.
     */
    private boolean mDataReload = true;
    private boolean chartAnimation = true;
    private DeviceVersion mDeviceVersion;
    private AppVersion mAppVersion;
    private LoginType mLoginType;

    public String Email = "";
    public String PW = "";
    public String KakaoToken = "";

    public enum LoginType {
        EMAIL, KAKAO
    }

    /**
     * Lazy creation without locking; two threads calling this at the same moment could each create
     * an instance.
     */
    public static TOIData getInstance() {
        if (mTOIData == null)
            mTOIData = new TOIData();
        return mTOIData;
    }

    public static MainFragment getMainFragment() {
        return mMainFragment;
    }

    public static void setMainFragment(MainFragment mainFragment) {
        mMainFragment = mainFragment;
    }

    public static SubFragment getSubFragment() {
        return mSubFragment;
    }

    public static void setSubFragment(SubFragment subFragment) {
        mSubFragment = subFragment;
    }

    public boolean isChartAnimation() {
        return chartAnimation;
    }

    public void setChartAnimation(boolean chartAnimation) {
        this.chartAnimation = chartAnimation;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public boolean isDataReload() {
        return mDataReload;
    }

    public void setDataReload(boolean dataReload) {
        mDataReload = dataReload;
    }

    /**
     * Replaces only the static reference, so this object's fields keep their values for anyone
     * still holding it.
     */
    public void clear() {
        mTOIData = new TOIData();
    }

    public WeightHistory getHistoryData() {
        return mHistoryData;
    }

    public void setHistoryData(WeightHistory historyData) {
        mHistoryData = historyData;
    }


    public ArrayList<WeightData> getWeekWeightData() {
        return mWeekWeightData;
    }

    public void setWeekWeightData(ArrayList<WeightData> weekWeightData) {
        mWeekWeightData = weekWeightData;
    }

    public ArrayList<WeightData> getMonthWeightData() {
        // Logs the list size on every call.
        TOILog.d("getMonthWeightData = " + mMonthWeightData.size());
        return mMonthWeightData;
    }

    public ArrayList<WeightData> getYearWeightData() {
        return mYearWeightData;
    }

    public ArrayList<UserProfiles> getProfileList() {
        return mProfileList;
    }

    public ArrayList<DeviceData> getDeviceList() {
        return mDeviceList;
    }

    public void setProfileList(ArrayList<UserProfiles> profileList) {
        mProfileList = profileList;
    }

    public String getFeedBackName() {
        // Joins the folder and file name, e.g. "images" becomes "images/images.json".
        return mCurrentFeedBack + "/" + mCurrentFeedBack + ".json";
    }

    public void setFeedBackName(String feedBackName) {
        this.mCurrentFeedBack = feedBackName;
    }


    public String getFeedBackFolder() {
        return mCurrentFeedBack + "/";
    }


    @SuppressLint("HardwareIds")
    public void setUUID(Context context) {
        try {
            // Reads ANDROID_ID; if this throws, the exception is printed and UUID keeps its
            // previous value, null at first.
            this.UUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AppVersion getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        mAppVersion = appVersion;
    }

    public DeviceVersion getDeviceVersion() {
        return mDeviceVersion;
    }

    public void setDeviceVersion(DeviceVersion deviceVersion) {
        mDeviceVersion = deviceVersion;
    }

    public String getmLocale() {
        return mLocale;
    }

    public void setmLocale(String mLocale) {
        this.mLocale = mLocale;
    }


    public void setLoginType(LoginType loginType) {
        this.mLoginType = loginType;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public String getKakaoToken() {
        return KakaoToken;
    }

    public void setKakaoToken(String token) {
        KakaoToken = token;
    }
}
