/*
 * Drives the app's scale-pairing screens under Robolectric against a backend started once per
 * class and a ScaleStandIn started per test. phone() grants location, turns GPS and Wi-Fi on,
 * joins HomeNet and lists HomeNet and the scale's network as scan results. Each test signs up a
 * fresh account through loggedIn and walks the Wi-Fi and scale lists via startPairing.
 * runPhoneUntilTop then steps the app and answers each enableNetwork call with join, so the phone
 * follows the app between networks. Tests check the finished screen, the backend's device list,
 * listener cleanup, location and permission paths, and a tap on the network field.
 */
package com.mimera.scale.cn.ui.pairing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimera.scale.cn.AppHost;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIApi;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIPopUpDialog;
import com.mimera.scale.cn.control.TOIUnderLineEditText;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.network.TOIHttpsDevice;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import example.scaleservice.ScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing a scale, from the ready screen to the finished screen, with the phone's Wi-Fi played through the shadows. */
@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {
    /**
     * Kept unquoted; saved configurations hold it in quotes, and connection-info SSIDs are
     * compared after the quotes are stripped.
     */
    private static final String HOME = "HomeNet";
    /**
     * Shared by the scan result and by join, so the scan entry and the connection info agree.
     */
    private static final String HOME_BSSID = "aa:bb:cc:dd:ee:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Shadow used to set scan results and connection info and to read the network the app last
     * enabled.
     */
    private final ShadowWifiManager wifi = shadowOf(wifiManager);
    /**
     * JUnit makes a new test instance per test method, so each test gets its own AppHost, closed
     * in stopScale.
     */
    private final AppHost host = new AppHost();
    private ScaleStandIn scale;
    /** How far ahead runPhoneUntilTop puts the deadline of a 30 s check that is to run out. */
    private long hurry = 2000;

    /**
     * Runs once before any instance exists, so every test signs up against the same backend, which
     * ScaleStandIn also receives in phone().
     */
    @BeforeClass
    public static void backend() throws IOException {
        AppHost.startBackend();
    }

    /** The phone: location granted and on, Wi-Fi on, joined to the home network, the home network and the scale in range. */
    @Before
    public void phone() throws IOException {
        // Both location permissions are granted so the list screens can scan without prompting;
        // scaleListDoesNotAskAgainAfterADenial revokes them later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifiManager.setWifiEnabled(true);
        // WifiConfiguration expects the SSID in quotes; addNetwork returns the id that join stores
        // as the connection's network id.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME + "\"";
        join(HOME, HOME_BSSID, wifiManager.addNetwork(home));
        // Per ShadowScanResult.newInstance, the numbers are signal level in dBm and frequency in
        // MHz; the scale's network is open, with only "[ESS]" as capabilities.
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance(HOME, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(ScaleStandIn.SSID, ScaleStandIn.BSSID, "[ESS]", -40, 2412)));
        scale = new ScaleStandIn(0, AppHost.backend());
        // Publishes the scale's loopback address and port as the scale.host and scale.port system
        // properties.
        System.setProperty("scale.host", "127.0.0.1");
        System.setProperty("scale.port", Integer.toString(scale.getPort()));
    }

    @After
    public void stopScale() throws IOException {
        // Runs after every test, including those that already called scale.stop().
        host.close();
        scale.stop();
    }

    @Test
    public void pairScale() {
        startPairing();
        // timeOut is false, so PairingUtil's deadlines are left as set and the answering scale
        // decides the outcome.
        PairingFinishedActivity finished = runPhoneUntilTop(PairingFinishedActivity.class, false);
        assertTrue(finished.getIntent().getBooleanExtra("connect", false));
        assertEquals(app.getString(R.string.pairing_finish_ok_guide1), ((TextView) finished.findViewById(R.id.guide1TextView)).getText().toString());
        // The phone ends back on the home network only if the app re-enabled it and
        // runPhoneUntilTop joined it.
        assertEquals(HOME, wifiManager.getConnectionInfo().getSSID().replace("\"", ""));

        AtomicReference<String> devices = new AtomicReference<>();
        // The callback arrives asynchronously; String.valueOf turns null data into the text
        // "null", so runUntil still ends.
        new TOIHttpsDevice(app).requestDeviceList((success, result) -> devices.set(String.valueOf(result.getData())));
        host.runUntil(() -> devices.get() != null);
        // The device list is the assertion message, so a failure shows what the backend returned.
        assertTrue(devices.get(), devices.get().contains(ScaleStandIn.deviceKey()));

        // bt_next on the success screen leads on to MainActivity.
        finished.findViewById(R.id.bt_next).performClick();
        assertNotNull(host.runUntilTop(MainActivity.class));
    }

    @Test
    public void pairingFailsWhenTheScaleDoesNotAnswer() throws IOException {
        // With the scale stopped before pairing, every check has to run out; timeOut true makes
        // each one end within seconds.
        scale.stop();
        startPairing();
        PairingFinishedActivity finished = runPhoneUntilTop(PairingFinishedActivity.class, true);
        assertEquals(app.getString(R.string.pairing_finish_fail_guide1), ((TextView) finished.findViewById(R.id.guide1TextView)).getText().toString());
        assertEquals(HOME, wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
        Button retry = finished.findViewById(R.id.bt_next);
        // On failure bt_next shows the reconnect text and returns to the ready screen.
        assertEquals(app.getString(R.string.pairing_reconnect), retry.getText().toString());
        retry.performClick();
        assertNotNull(host.runUntilTop(PairingReadyActivity.class));
    }

    /** A new account reaches the ready screen after login; the user starts, enters the home password and picks the scale. */
    private void startPairing() {
        // The password goes into the inner EditText of the underline field; the connect button is
        // found by its text.
        PairingWifiListSelectActivity wifiList = wifiList();
        ((TOIUnderLineEditText) wifiList.findViewById(R.id.passwordTOIUnderLineTextView)).getEditText().setText("home-secret");
        click(wifiList, R.string.pairing_connect_button);

        PairingTOIListSelectActivity scaleList = host.runUntilTop(PairingTOIListSelectActivity.class);
        // The broadcast makes the scale list read the scan results set in phone(); connectBtn
        // becoming enabled is the sign it did.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.runUntil(() -> scaleList.findViewById(R.id.connectBtn).isEnabled());
        scaleList.findViewById(R.id.connectBtn).performClick();
        assertNotNull(host.runUntilTop(PairingProcessActivity.class));
    }

    /** A new account reaches the ready screen after login; the user starts and gets the Wi-Fi list. */
    private PairingWifiListSelectActivity wifiList() {
        // A random address gives each test a new account, since the backend lives for the whole
        // class.
        PairingReadyActivity ready = loggedIn(host, "pair-" + UUID.randomUUID() + "@example.com", false, PairingReadyActivity.class);
        click(ready, R.string.pairing_start_button);
        return host.runUntilTop(PairingWifiListSelectActivity.class);
    }

    /**
     * Signs up a new account with an owner profile through the app's network classes (the account
     * screens are another job), with a first weight when weighed, saves the login as the app does, and starts the app from SplashActivity.
     */
    public static <T extends Activity> T loggedIn(AppHost host, String email, boolean weighed, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // The same SHA-512 hash is sent at sign-up and saved under "PW", so the app's saved login
        // matches the account.
        String password = TOIApi.getSHA512Hashing("secret-1");
        // TOIData is shared app state; clearing it keeps one test's session out of the next.
        TOIData.getInstance().clear();
        TOIData.getInstance().setmLocale("en");
        // Stays null until the last step of the chain (account, profile, optional weight) stores
        // its result flag.
        AtomicReference<Boolean> done = new AtomicReference<>();
        new TOIHttpsLogin(app).requestCreateAccount(email, password, (success, result) -> {
            UserProfiles owner = new UserProfiles();
            owner.name = "Owner";
            owner.gender = "MALE";
            owner.birthDay = "19900303";
            owner.height = 175f;
            owner.weightUnit = "KG";
            owner.heightUnit = "CM";
            new TOIHttpsProfile(app).requestProfileAdd(owner.getJSONString(true, false), (added, profile) -> {
                if (weighed) { // a first weight, as the scale would send it
                    // The new profile's id is read from the response data with Gson into
                    // UserProfiles.
                    String id = new Gson().fromJson(profile.getData().toString(), UserProfiles.class).id;
                    new TOIHttpsWeight(app).requestAddWeight(id, "{\"weight\":70.0}", (sent, weight) -> done.set(sent));
                } else {
                    done.set(added);
                }
            });
        });
        host.runUntil(() -> done.get() != null);
        // Unboxing makes the test fail if the chain ended with false.
        assertTrue(done.get());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TOIPreferencesUtil preferences = new TOIPreferencesUtil(app);
        preferences.putString("EMAIL", email);
        preferences.putString("PW", password);
        // EMAIL and PW are saved before the splash screen starts, so they are in the preferences
        // when it runs.
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return host.runUntilTop(screen);
    }

    /**
     * Runs the app while the phone joins each network the app enables, until the given screen shows.
     * With timeOut, each 30 s check of PairingUtil runs out: it counts real seconds up to
     * PairingUtil.mLimitTime, which is brought near (hurry ms ahead) instead of waiting.
     */
    private <T extends Activity> T runPhoneUntilTop(Class<T> screen, boolean timeOut) {
        // A two-minute real-time bound; if the screen never shows, null is returned and the caller
        // fails on it.
        long end = System.currentTimeMillis() + 120000;
        String hurried = null;
        Pair<Integer, Boolean> seen = null;
        while (!screen.isInstance(host.top()) && System.currentTimeMillis() < end) {
            // The pair holds the network id and the disableOthers flag of the last enableNetwork
            // call.
            Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
            if (enabled != null && enabled != seen && wifi.getWifiConfiguration(enabled.first) != null) {
                seen = enabled; // each enableNetwork call leaves a new pair
                // Any enabled network other than HOME gets the scale's BSSID.
                String ssid = wifi.getWifiConfiguration(enabled.first).SSID.replace("\"", "");
                join(ssid, ssid.equals(HOME) ? HOME_BSSID : ScaleStandIn.BSSID, enabled.first);
            }
            // Rewritten only when PairingUtil has set a value other than the last one written
            // here; otherwise each pass would push the deadline forward again. Example: at
            // 12:00:00.500 with hurry 2000 it becomes …120002; with hurry 0, …120000, already at
            // or before the next tick.
            if (timeOut && PairingUtil.mLimitTime != null && !PairingUtil.mLimitTime.equals(hurried)) {
                hurried = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + hurry));
                PairingUtil.mLimitTime = hurried;
            }
            // Gives the app a turn between checks of the top screen and of the enabled network.
            host.runUntil(() -> true);
        }
        return screen.isInstance(host.top()) ? screen.cast(host.top()) : null;
    }

    /** The phone joins a network: its connection info, the state broadcast and the network callbacks. */
    private void join(String ssid, String bssid, int networkId) {
        // The shadowed WifiInfo makes getConnectionInfo report the joined SSID, BSSID and network
        // id.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        wifi.setConnectionInfo(info);
        // Arguments are detailed state, type, subtype, availability and state: a connected,
        // available Wi-Fi network.
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
        // Idling the main looper lets the broadcast's receivers run before the network callbacks
        // fire.
        shadowOf(Looper.getMainLooper()).idle();
        for (ConnectivityManager.NetworkCallback callback : shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
            // Every registered callback sees a Network built from the same id as the connection
            // info.
            callback.onAvailable(ShadowNetwork.newInstance(networkId));
        }
    }

    static void click(Activity activity, int text) {
        // Looks the control up by its shown text; the text is the failure message, so a missing
        // button names itself.
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares a String with any CharSequence, styled text included; Buttons are
        // TextViews, so they match here.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, returning the first match; views that are not groups skip
        // the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pairingRetriesWhenACheckIsPastItsDeadline() throws IOException {
        scale.stop();
        // With hurry 0 the deadline equals the current second, so the app must handle a check
        // already past it and still finish.
        hurry = 0; // the check's next tick comes after the deadline
        startPairing();
        assertNotNull(runPhoneUntilTop(PairingFinishedActivity.class, true));
    }

    @Test
    public void retriesLeaveNoWifiListenersBehind() throws IOException {
        scale.stop();
        startPairing();
        assertNotNull(runPhoneUntilTop(PairingFinishedActivity.class, true));
        // After the failed attempts no receiver for network-state changes and no network callback
        // may remain registered.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        assertTrue(shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void wifiListScansAfterLocationIsTurnedOn() {
        // GPS is off before the Wi-Fi list opens, so that screen must ask for location before its
        // scan.
        gps(false);
        PairingWifiListSelectActivity wifiList = wifiList();
        turnLocationOnInSettings(wifiList);
        click(wifiList, R.string.pairing_connect_button);
        assertNotNull(host.runUntilTop(PairingTOIListSelectActivity.class));
    }

    @Test
    public void scaleListScansAfterLocationIsTurnedOn() {
        PairingWifiListSelectActivity wifiList = wifiList();
        // GPS is turned off only after the Wi-Fi list, so the scale list is the screen that asks.
        gps(false);
        click(wifiList, R.string.pairing_connect_button);
        PairingTOIListSelectActivity scaleList = host.runUntilTop(PairingTOIListSelectActivity.class);
        turnLocationOnInSettings(scaleList);
        // runUntil's result is asserted, so the test fails if connectBtn never becomes enabled.
        assertTrue(host.runUntil(() -> scaleList.findViewById(R.id.connectBtn).isEnabled()));
    }

    @Test
    public void scaleListDoesNotAskAgainAfterADenial() {
        PairingWifiListSelectActivity wifiList = wifiList();
        // Permissions are denied after the Wi-Fi list, so the scale list's own request is the one
        // answered.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(wifiList, R.string.pairing_connect_button);
        PairingTOIListSelectActivity scaleList = host.runUntilTop(PairingTOIListSelectActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(scaleList).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        scaleList.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});
        // The same request object means the screen asked no second time after the denial.
        assertSame(request, shadowOf(scaleList).getLastRequestedPermission());
        assertEquals(View.VISIBLE, scaleList.findViewById(R.id.ll_no_List).getVisibility());
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The user accepts the screen's location dialog, turns location on in the settings and comes back. */
    private void turnLocationOnInSettings(Activity screen) {
        // The right button of the latest dialog accepts going to the location settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButtonDialog).performClick();
        gps(true);
        // Delivers the settings screen's result with RESULT_CANCELED after GPS is on, as on return
        // to the screen.
        shadowOf(screen).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
    }

    /** A tap on the network field (down and up) opens one list of networks. */
    @Test
    public void aTapOnTheNetworkFieldOpensOneList() {
        PairingWifiListSelectActivity wifiList = wifiList();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The scan broadcast and settle fill the network list before the field is tapped.
        host.settle();
        View field = wifiList.findViewById(R.id.wifiTOIUnderLineTextView).findViewById(R.id.clickLinearLayout);
        // Down at time 0 and up at 50 ms, both at point (1,1), form one tap on the field's
        // clickable layout.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        int lists = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only TOIPopUpDialogs still showing are counted; exactly one means down and up did
            // not each open a list.
            lists += dialog instanceof TOIPopUpDialog && dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    /** A home network whose name holds a space, '#' and '?' is checked under that name, and the scale pairs. */
    @Test
    public void pairScaleOnAHomeNetworkWithSignsInItsName() {
        String home = "Home #2?";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + home + "\"";
        join(home, HOME_BSSID, wifiManager.addNetwork(config));
        // Scan results are replaced so the home entry listed carries the new name.
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance(home, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(ScaleStandIn.SSID, ScaleStandIn.BSSID, "[ESS]", -40, 2412)));
        startPairing();
        PairingFinishedActivity finished = runPhoneUntilTop(PairingFinishedActivity.class, false);
        assertTrue(finished.getIntent().getBooleanExtra("connect", false));
    }
}
