/*
 * Manages Wi-Fi for a pairing flow. A broadcast receiver, active between registerReceiver and
 * unregisterReceiver, refreshes the scan list and forwards it to a list listener. On network-state
 * changes it reports the connected SSID and, when setProcess(true) was called and the SSID
 * matches, registers a network callback that binds the whole process to that Wi-Fi network.
 * connectWifi replaces saved entries for an SSID with an open configuration, and the disconnect
 * methods remove the network id seen in the last state change. Static fields drive one shared
 * 30-second countdown that reports its end through TimeCheckInterface.
 */
package com.mimera.scale.cn.ui.pairing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 페어링에 필요한 유틸(Wifi/LTE 전환)
 */

public class PairingUtil {

    /**
     * Context used to register the receiver, look up system services and send the state-change
     * broadcast.
     */
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    /**
     * Starts empty and is replaced by the manager's current results on every handled broadcast.
     */
    private List<ScanResult> mScanResultList;

    /**
     * Fetched again on each network-state broadcast and in getNetworkType. unregisterReceiver uses
     * it to remove the network callback, which is only created after this has been assigned.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Non-null while a callback is registered. This blocks a second registration until
     * unregisterReceiver clears it.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Network passed to onAvailable, stays null until then. initSocket binds new sockets to it.
     */
    private Network wifi;

    /**
     * Labels returned by checkSecurity. WPA is tested before WEP.
     */
    private static final String WPA = "WPA";
    private static final String WEP = "WEP";
    private static final String OPEN = "Open";

    /**
     * Network id reported by the most recent Wi-Fi state change. -1 means none. The disconnect
     * methods remove this network and then reset it to -1.
     */
    private int mNetWorkId = -1;
    /**
     * Network to re-enable in disConnectWifi, set through setNowWifi and read back by
     * getNetWorkId.
     */
    private int mNetWorkId_reConnect = -1;
    /**
     * Last SSID read from WifiInfo. It still carries the platform's surrounding quotes until
     * normalizeAndroidWifiSsid strips them below.
     */
    private String ssid = "";
    /**
     * Gate for the network-callback registration, toggled by setProcess.
     */
    private boolean mProcess = false;

    private WIFIConnectInterface mWIFIConnectInterface;

    private WIFIListGetInterface mWIFIListGetInterface;

    private IntentFilter intentFilter;
    private BroadcastReceiver mScanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both actions refresh the scan list, so a state change also pushes a fresh list to
            // the listener.
            if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
                    action.equals((WifiManager.NETWORK_STATE_CHANGED_ACTION)) ){

                mScanResultList = mWifiManager.getScanResults();

                // An empty scan result list is not delivered to the listener.
                if(mWIFIListGetInterface != null && mScanResultList.size() > 0){
                    mWIFIListGetInterface.onResult(mScanResultList);
                }



                if (action.equals((WifiManager.NETWORK_STATE_CHANGED_ACTION)) &&
                        mWIFIConnectInterface != null) {


                    // Re-fetched here so the callback below and unregisterReceiver have a manager
                    // to use.
                    connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Sent on every state change while a connect listener is set, before that
                    // listener is called.
                    Intent intent2 = new Intent("wifi.ON_NETWORK_STATE_CHANGED");
                    mContext.sendBroadcast(intent2);

                    // The state comes from the broadcast's own extra, not from the active network.
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    NetworkInfo.State state = info.getState();
                    boolean isConnected = info.isConnected();
                    boolean isConnecting = info.isConnectedOrConnecting();

                    // Only Wi-Fi changes report an SSID. The listener gets it without quotes, for
                    // example "\"abc\"" becomes "abc".
                    if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        ssid = wifiInfo.getSSID();
                        TOILog.d("ssid = " + ssid);
                        mNetWorkId = wifiInfo.getNetworkId();
                        TOILog.d("mNetWorkId = " + mNetWorkId);


                        mWIFIConnectInterface.onWifiConnectSSID(ssid.replace("\"", ""));
                    }

                    // The readable state name is only logged.
                    String stateName = "";
                    switch (state) {
                        case CONNECTED:
                            stateName = "connected";
                            break;
                        case CONNECTING:
                            stateName = "connecting";
                            break;
                        case DISCONNECTED:
                            stateName = "disconnected";
                            break;
                        case DISCONNECTING:
                            stateName = "disconnecting";
                            break;
                        case SUSPENDED:
                            stateName = "suspended";
                            break;
                        case UNKNOWN:
                            stateName = "unknown";
                            break;
                    }

                    // Strips every double quote from the stored SSID so the checks below compare
                    // the bare name.
                    ssid = normalizeAndroidWifiSsid(ssid);
                    TOILog.d("stateName = " + stateName);
                    TOILog.d("ssid = " + ssid);
                    TOILog.d("isConnected = " + isConnected);
                    TOILog.d("startsWith(\"kakaofriends\") = " + ssid.toLowerCase().startsWith("kakaofriends"));
                    TOILog.d("ssid.indexOf(\"scale\") = " + ssid.indexOf("scale"));
                    TOILog.d("mProcess = " + mProcess);
                    // The matching callback is only set up when the quote-free SSID starts with
                    // the prefix, ignoring case, and contains "scale", matching case.
                    // setProcess(true) must also have been called, and no callback be registered yet.
                    if (ssid.toLowerCase().startsWith("kakaofriends") &&
                            ssid.indexOf("scale") > -1 &&
                            mProcess && mNetworkCallback == null) {

                        TOILog.d("TRANSPORT_WIFI");

                        // Restricting the request to Wi-Fi transport makes onAvailable fire only
                        // for Wi-Fi networks.
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);


                        // Registers one callback, kept until unregisterReceiver. It binds the process
                        // to the Wi-Fi network once that network becomes available.
                        mNetworkCallback = new ConnectivityManager.NetworkCallback(){
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);

                                NetworkInfo _networkInfo = null;
                                // After binding, all sockets the process opens use this network,
                                // even when another network such as mobile data is the default.
                                connectivityManager.bindProcessToNetwork(network);

                                // wifi must be set before initSocket, because initSocket reads it
                                // to bind the socket.
                                wifi = network;
                                initSocket();

                                _networkInfo = connectivityManager.getNetworkInfo(network);
                                if(_networkInfo!=null) {
                                    TOILog.d("networkInfo = " + new Gson().toJson(_networkInfo));
                                }
                            }
                        };
                        // Registered on the manager fetched above. The same instance is later used
                        // to unregister it.
                        connectivityManager.registerNetworkCallback(builder.build(), mNetworkCallback);

                    }
                }
            }
        }
    };



    public static Activity mActivity;


    /**
     * Timer state is static and shared by every caller, so only one countdown runs at a time.
     */
    public static Timer mTimer = null;
    public static Handler mTimeHandler = null;
    public static TimerTask mTimerTask = null;

    /**
     * mLimitTime holds the deadline as yyyyMMddHHmmss, at whole-second precision.
     */
    public static String mStartTime, mLimitTime;
    /**
     * Remaining minutes and seconds, recomputed from the deadline on every tick.
     */
    public static int mMin, mSec;

    /**
     * Set once the deadline has passed. It is also reset to false on ticks with time left.
     */
    public static boolean mIsTimeOver = false;


    /**
     * Cancels the timer and its task and nulls them. It does nothing when no countdown is running.
     */
    public static void stopTimeCheck() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * A null input is returned unchanged. Every double quote is removed, including any inside the
     * name.
     */
    public static String normalizeAndroidWifiSsid(String ssid) {
        if (ssid == null) {
            return ssid;
        }
        // Remove for example "SSID": "asdfasdf"
        String newSsid = ssid.replace("\"", "");
        return newSsid;
    }

    public PairingUtil(Context context) {
        this.mContext = context;
        mScanResultList = new ArrayList<>();

        // WifiManager is taken from the application context rather than from the given context.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setProcess(boolean bool) {
        mProcess = bool;
    }

    public void setNowWifi(int networkId) {
        mNetWorkId_reConnect = networkId;
    }


    public void setWIFIListGetInterface(WIFIListGetInterface wifiListGetInterface) {
        mWIFIListGetInterface = wifiListGetInterface;
    }





    /**
     * Receiver 를 등록 한다.
     */
    public void registerReceiver() {

        // A non-null intentFilter marks the receiver as registered. Repeat calls do nothing until
        // unregisterReceiver clears it.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction((WifiManager.NETWORK_STATE_CHANGED_ACTION));

            mContext.registerReceiver(mScanResultReceiver, intentFilter);
        }
    }

    /**
     * Receiver 를 해제 한다 (and the network callback the receiver registered)
     */
    public void unregisterReceiver() {

        // Clearing the filter lets registerReceiver register again. Context.unregisterReceiver
        // throws IllegalArgumentException if the receiver is not registered, so this must follow
        // registerReceiver.
        intentFilter = null;
        mContext.unregisterReceiver(mScanResultReceiver);
        if (mNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    /**
     * Returns the list kept from the last broadcast, or the empty initial list.
     */
    public List<ScanResult> getScanResultList() {
        return mScanResultList;
    }


    /**
     * 시간 체크를 시작한다. (30초)
     */
    public static void startTimeCheck(Activity context, TimeCheckInterface timeCheckInterface) {

        // Restarting cancels any earlier countdown first, so ticks from two timers never mix.
        stopTimeCheck();

        //접속 시간을 설정한다.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        long nowTime = System.currentTimeMillis();
        Date nowTimeDate = new Date(nowTime);

        String startTime = df.format(nowTime);

        //접속 종료 시간을 설정한다.
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowTimeDate);
        // Deadline is now plus 30 seconds. If it is 12:00:00 now, the limit string ends in 120030.
        cal.add(Calendar.SECOND, 30);
        mLimitTime = df.format(cal.getTime());

        mTimer = new Timer();
        // The Handler attaches to the calling thread's Looper. This method must therefore run on a
        // thread with a Looper, and every tick and time-out callback runs on that thread.
        mTimeHandler = new Handler();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                // The Timer thread only posts work. The countdown fields and the callback are
                // handled on the Handler's thread.
                mTimeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String viewText = "";

                        // Time left in milliseconds. If the deadline string fails to parse, the
                        // result is 0 or -1, so the difference is negative and the time-out fires
                        // on the first tick.
                        long mss = dateStringToMillisecond(mLimitTime) - System.currentTimeMillis();
                        if (mss <= 0) {
                            mIsTimeOver = true;
                        } else {
                            // Example: 75,000 ms left gives mMin 1 and mSec 15. The deadline drops
                            // milliseconds, so the remainder can be under a whole second.
                            mMin = (int) (mss / DateUtils.MINUTE_IN_MILLIS);
                            mSec = (int) (mss % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
                            viewText = String.format(Locale.US, "%02d", mMin) + ":" + String.format(Locale.US, "%02d", mSec);
                            mIsTimeOver = false;
                        }

                        //타이머가 다되었는지 체크
                        if (mIsTimeOver) {
                            mMin = 0;
                            mSec = 0;
                            // When the deadline has already passed, the task is cancelled here
                            // and the time-out is reported, as in the mMin < 0 branch below.
                            mTimerTask.cancel();

                            // The callback always receives true from this class.
                            timeCheckInterface.onTimeOut(true);
                        } else {
                            // Decrementing after the fresh computation lets the count reach -1 one
                            // tick early. That borrow, when mMin is 0, also triggers the
                            // timeout.
                            mSec--;
                            //1분이 지나면 분을 감소하고 초는 59초로
                            if (mSec < 0) {
                                // Example: mMin 1, mSec 0 becomes mSec -1 after the decrement,
                                // then 59 seconds and mMin 0.
                                mSec = 59;
                                mMin--;
                            }

                            if (mMin < 0) {
                                mMin = 0;
                                mSec = 0;
                                mIsTimeOver = true;

                                mTimerTask.cancel();

                                timeCheckInterface.onTimeOut(true);
                            }
                        }
                    }

                });
            }
        };
        //즉시 시작해서 1초 마다 실행한다
        mTimer.schedule(mTimerTask, 0, DateUtils.SECOND_IN_MILLIS);
    }


    /********************************************************************
     * 1. 와이파이 연결 관련
     ********************************************************************/
    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /********************************************************************
     * Wifi
     ********************************************************************/
    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /********************************************************************
     * GPS
     ********************************************************************/
    public boolean isGPSEnable() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no location service or GPS is off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public int getNetWorkId() {
        // Returns the id to reconnect to, not the id of the network currently connected.
        return mNetWorkId_reConnect;
    }


    /**
     * 현재 wifi 정보를 받아온다.
     */
    public TOIWifiInfo getCurrentWifi() {
        // Returns null when Wi-Fi is off, no connection info exists, or the SSID contains "UNKNOWN
        // SSID" in any letter case, for example "<unknown ssid>".
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info == null || info.getSSID().toUpperCase().contains("UNKNOWN SSID")) {
                return null;
            } else {
                TOIWifiInfo toiWifiInfo = new TOIWifiInfo(null);

                // The object is logged before its fields are filled in.
                TOILog.d("toiWifiInfo = " + new Gson().toJson(toiWifiInfo));
                // Quotes are removed from the SSID. BSSID, signal level in dBm and network id are
                // copied as reported.
                toiWifiInfo.setSSID(info.getSSID().replace("\"", ""));
                toiWifiInfo.setBSSID(info.getBSSID());
                toiWifiInfo.setLevel(info.getRssi());
                toiWifiInfo.setNetworkId(info.getNetworkId());
                return toiWifiInfo;
            }
        }else{
            return null;
        }
    }

    /**
     * Returns a new unconnected socket. It is bound to the Wi-Fi network only after onAvailable
     * has set wifi, otherwise it is returned unbound. A bind IOException is logged and the socket
     * is still returned.
     */
    public Socket initSocket() {
        Socket socket = new Socket();

        if (wifi != null) {
            try {
                wifi.bindSocket(socket);
            } catch (IOException e) {
                TOILog.d(e.toString());
            }
        } else {
            TOILog.d("Warning: wifi network is null");
        }

        return socket;
    }

    /**
     * Returns "WiFi" or "Mobile" for the active network, and null when there is none or it is
     * another type. It also refreshes connectivityManager.
     */
    public String getNetworkType() {

        String networkType = null;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WiFi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = "Mobile";
            }
        }

        TOILog.d("networkType = " + networkType);

        return networkType;

    }

    public void setWIFIConnectInterface(WIFIConnectInterface wifiConnectInterface) {
        mWIFIConnectInterface = wifiConnectInterface;
    }

    public void disConnectWifi() {
        TOILog.d("disConnectWifi");

        // Removal happens only when a Wi-Fi connection was seen. The remembered network is
        // re-enabled either way, and true disables the other saved networks so it is preferred.
        if (mNetWorkId != -1) {
            mWifiManager.disconnect();
            mWifiManager.disableNetwork(mNetWorkId);
            mWifiManager.removeNetwork(mNetWorkId);
        }

        TOILog.d("mNetWorkId_reConnect = " + mNetWorkId_reConnect);
        mWifiManager.enableNetwork(mNetWorkId_reConnect, true);
        mWifiManager.reconnect();
        // Resetting to -1 makes a repeated call skip the removal step.
        mNetWorkId = -1;
    }

    public void disConnectWifi_noReconnect() {
        TOILog.d("disConnectWifi_noReconnect");

        // Same removal as disConnectWifi, but no other network is enabled afterwards.
        if (mNetWorkId != -1) {
            mWifiManager.disconnect();
            mWifiManager.disableNetwork(mNetWorkId);
            mWifiManager.removeNetwork(mNetWorkId);
        }
        mNetWorkId = -1;
    }


    /**
     * Returns -1 for null or empty input. A 14-character string is read as yyyyMMddHHmmss,
     * anything else as yyyy-MM-dd HH:mm:ss, and a parse failure returns 0. Both formats use the
     * default time zone.
     */
    public static long dateStringToMillisecond(String inputDate) {

        long inputMillisecond = -1;

        if (inputDate == null || "".equals(inputDate)) {
            return inputMillisecond;
        }

        Date curDate = null;

        if (inputDate.length() == 14) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                curDate = dateFormat.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                curDate = dateFormat.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (curDate != null) {
            inputMillisecond = curDate.getTime();
        } else {
            inputMillisecond = 0;
        }

        return inputMillisecond;
    }


    /**
     * 접속할 wifi 정보
     * @param networkSSID
     * @param networkPw
     */
    public void connectWifi(String networkSSID, String networkPw) {

        TOILog.d("ssid = " + networkSSID);
        // Every saved entry whose quote-free SSID equals the given name, matching case, is
        // disabled and removed first. The name then maps to the single configuration added below.
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        TOILog.d("list.size() = " + list.size());
        WifiConfiguration config;
        for (int i = 0; i < list.size(); i++) {
            config = list.get(i);
            if (config.SSID != null && networkSSID.equals(config.SSID.replace("\"", ""))) {
                TOILog.d("");
                mWifiManager.disableNetwork(config.networkId);
                mWifiManager.removeNetwork(config.networkId);
                TOILog.d("");
            }
        }

        // The detected security type is only logged. The network is always joined as open.
        TOILog.d("SECURE_TYPE = " + checkSecurity(mWifiManager, networkSSID));
        openWifiConnect(networkSSID);

    }

    /**
     * Returns the highest saved priority, or 0 when there are no entries or none is positive.
     * Example: priorities 3 and 7 give 7, so the new entry gets 8.
     */
    private int getMaxConfigurationPriority(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        int maxPriority = 0;
        for (final WifiConfiguration config : configurations) {
            if (config.priority > maxPriority) {
                maxPriority = config.priority;
            }
        }
        return maxPriority;
    }


    private void openWifiConnect(String networkSSID) {
        TOILog.d("networkSSID = " + networkSSID);
        WifiConfiguration wc = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID wrapped in double quotes.
        wc.SSID = "\"" + networkSSID + "\"";
        wc.priority = getMaxConfigurationPriority(mWifiManager) + 1;
        wc.status = WifiConfiguration.Status.CURRENT;
        wc.allowedAuthAlgorithms.clear();
        wc.allowedGroupCiphers.clear();
        wc.allowedKeyManagement.clear();
        wc.allowedPairwiseCiphers.clear();
        // Open network settings: no key management and open authentication.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        // connectWifi has already removed matching entries, so this normally returns wc. If a
        // matching saved entry remains, that entry is added again instead.
        WifiConfiguration config = checkPreviousConfiguration(wc);
        int networkId = config.networkId;
        // addNetwork returns -1 on failure. The code then falls back to the reused entry's id,
        // which for a new configuration is still its default of -1.
        int addId = mWifiManager.addNetwork(config);

        TOILog.d("addId = " + addId);
        if (addId != -1) {
            mWifiManager.enableNetwork(addId, true);
        } else {
            mWifiManager.enableNetwork(networkId, true);
        }

        // An explicit reconnect is requested only below API 26.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mWifiManager.reconnect();
        }
    }



    /**
     * Returns the first saved configuration whose quoted SSID equals wc's exactly. Otherwise it
     * returns wc itself.
     */
    public WifiConfiguration checkPreviousConfiguration(WifiConfiguration wc) {
        List<WifiConfiguration> previouslyConfiguredHotspot = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : previouslyConfiguredHotspot) {
            if (config.SSID != null && config.SSID.equals(wc.SSID)){
                TOILog.d("config = " + new Gson().toJson(config));
                return config;
            }
        }
        TOILog.d("wc = " + new Gson().toJson(wc));
        return wc;
    }

    /**
     * Looks at the first scan result with exactly this SSID. Example: capabilities
     * "[WPA2-PSK-CCMP][ESS]" contain "WPA", so WPA is returned. The result is null when the SSID
     * is not in the scan.
     */
    private String checkSecurity(WifiManager wifiManager, String selectedSSID) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult sr : scanResults) {
            if (sr.SSID.equals(selectedSSID)) {
                final String capabilities = sr.capabilities;
                TOILog.d("Capabilities = " + capabilities);
                if (capabilities.contains(WPA)) {
                    return WPA;
                } else if (capabilities.contains(WEP)) {
                    return WEP;
                } else {
                    return OPEN;
                }
            }
        }
        return null;
    }



    /**
     * wifi 상태 변경 콜백
     */
    public interface WIFIConnectInterface {
        /**
         * Called with the quote-free SSID on each Wi-Fi state-change broadcast.
         */
        void onWifiConnectSSID(String ssid);
    }

    public interface WIFIListGetInterface {
        /**
         * Called only with a non-empty scan result list.
         */
        void onResult(List<ScanResult> list);
    }

    public interface TimeCheckInterface {
        void onTimeOut(boolean timeCheck);
    }
}
