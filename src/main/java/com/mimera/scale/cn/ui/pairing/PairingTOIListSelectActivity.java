/*
 * Lets the user pick a scale's access point from a WiFi scan, then hands that choice to the
 * pairing process screen. onCreate wires a PairingUtil scan callback that filters and dedupes
 * results into the adapter, then starts initStartScan. initStartScan gates each scan on location
 * permissions and location services, and re-enters through onRequestPermissionsResult or
 * onActivityResult once those are resolved. A delayed check four seconds after each started scan
 * reads the shared wifiFind flag to show the empty view or enable the connect button. clickPairing
 * forwards the two WiFi extras received in the intent, plus the chosen device entry.
 */
package com.mimera.scale.cn.ui.pairing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.main.view.OnSingleClickListener;
import com.mimera.scale.cn.ui.pairing.adapter.ToiListAdapter;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pairing screen for selecting a Toi scale from the nearby WiFi networks
 */
public class PairingTOIListSelectActivity extends TOIBaseActivity {
    /**
     * The two request codes let onRequestPermissionsResult and onActivityResult tell this screen's
     * own callbacks apart; both lead back to initStartScan.
     */
    private final int REQUEST_LOCATION_PERMISSION_CODE = 1001;
    private final int REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE = 1002;

    private LinearLayout ll_no_List;
    private ProgressBar pb_progress;
    private Button mConnectBtn;

    private ListView mTOIListView;
    private ToiListAdapter mTOIListAdapter;
    private ArrayList<TOIWifiInfo> mTOIArrayList  = new ArrayList<>();

    /**
     * Both of these come from the incoming intent, are never changed here, and are passed on
     * unchanged in clickPairing; each stays null when its extra is absent or cannot be read.
     */
    private TOIWifiInfo mSelectWifiInfo = null;
    private TOIWifiInfo mDeviceWifiInfo = null;
    private TOIWifiInfo mReconnectWifiInfo = null;

    /**
     * Owns the scan receiver: registered in onCreate and unregistered in onDestroy, so the
     * callback below only fires while this activity exists.
     */
    private PairingUtil mPairingUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_toi_list_select);

        setStatusBarColor(R.color.c_white);

        pb_progress = findViewById(R.id.pb_progress);

        mConnectBtn = findViewById(R.id.connectBtn);

        // Cleared before any scan, so this screen starts with no pairing run marked active.
        mPairingUtil = new PairingUtil(this);

        // Mark the pairing process as not running
        mPairingUtil.setProcess(false);

        TOILog.d("NetworkType = " + mPairingUtil.getNetworkType());

        // Get the selected WiFi information passed in the intent
        if(getIntent().hasExtra("SelectTOIWifiInfo")) {
            try {
                mSelectWifiInfo = getIntent().getParcelableExtra("SelectTOIWifiInfo");
                TOILog.d("WIFI_INFO = " + new Gson().toJson(mSelectWifiInfo));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Get the reconnecting WiFi information passed in the intent
        if(getIntent().hasExtra("ReconnectWifiInfo")) {
            try {
                mReconnectWifiInfo = getIntent().getParcelableExtra("ReconnectWifiInfo");
                TOILog.d("mReconnectWifiInfo = " + new Gson().toJson(mReconnectWifiInfo));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        TOILog.d("mPairingUtil.getNetworkType() = " + mPairingUtil.getNetworkType());

        mTOIListView = findViewById(R.id.toiListView);

        mTOIArrayList = new ArrayList<>();
        // The adapter starts with the same empty list object as the field, but the field is later
        // replaced, so every later refresh must go through setData.
        mTOIListAdapter = new ToiListAdapter(getBaseContext(), R.layout.layout_toi_list, mTOIArrayList);
        mTOIListView.setAdapter(mTOIListAdapter);

        // Register the receiver for WiFi scan results
        mPairingUtil.registerReceiver();

        // Get the WiFi list of Near WiFi after scanning
        mPairingUtil.setWIFIListGetInterface(new PairingUtil.WIFIListGetInterface() {

            @Override
            public void onResult(List<ScanResult> scanResultList) {
                // Null or empty scan results leave the current list and views untouched, so an
                // empty rescan does not wipe earlier matches.
                if(scanResultList != null) {
                    if (scanResultList.size() > 0) {
                        mTOIArrayList.clear();
                        HashMap<String, TOIWifiInfo> tmp = new HashMap<String, TOIWifiInfo>();
                        for (int i = 0; i < scanResultList.size(); i++) {
                            ScanResult tmpResult = scanResultList.get(i);
                            TOILog.d(TAG, "ScanResult SSID = " + tmpResult.SSID);
                            // Only keep the scale access points, one entry per SSID
                            if (tmpResult.SSID.toLowerCase().startsWith("kakaofriends") && tmpResult.SSID.indexOf("scale") > -1) {
                                // Several access points can report the same SSID; the map key
                                // keeps only the first ScanResult seen for each. For example, two
                                // results named with the prefix and containing "scale" under one
                                // SSID give one list entry.
                                if(!tmp.containsKey(tmpResult.SSID)) {
                                    wifiFind=true;
                                    ll_no_List.setVisibility(View.GONE);
                                    pb_progress.setVisibility(View.GONE);
                                    TOILog.d("scanResult = " + new Gson().toJson(tmpResult));
                                    // The prefix test is case-insensitive through toLowerCase, but
                                    // the "scale" test uses indexOf on the original SSID, so it
                                    // only matches lowercase "scale".
                                    tmp.put(tmpResult.SSID, new TOIWifiInfo(scanResultList.get(i)));
                                }
                            }
                        }
                    // Order in the list follows HashMap iteration, not signal strength or scan
                    // order. The field is replaced rather than filled, so the adapter gets the new
                    // list through setData.
                    mTOIArrayList = new ArrayList<>(tmp.values());
                   mTOIListAdapter.setData(mTOIArrayList);
                   mTOIListAdapter.notifyDataSetInvalidated();
                   }
                }
            }
        });
        // Bound here, after the scan callback is registered; the callback only reads ll_no_List
        // when a result arrives, and initStartScan on the next line is what first needs the view.
        ll_no_List=findViewById(R.id.ll_no_List);
        initStartScan();

        ll_no_List.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                initStartScan();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds whatever list the field holds now, so returning to the screen shows the latest
        // filtered scan.
        mTOIListAdapter.setData(mTOIArrayList);
        mTOIListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Shows the progress bar and hides the empty view before checking, so a retry from the empty
     * view always starts from the loading state.
     */
    private void initStartScan() {

        pb_progress.setVisibility(View.VISIBLE);
        ll_no_List.setVisibility(View.GONE);


        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // With location services off, no scan is started and the progress bar stays visible;
            // the dialog opens the settings screen, and onActivityResult rescans on return.
            if(!mPairingUtil.isGPSEnable()) {
                TOIDialog mTOIDialog = new TOIDialog(PairingTOIListSelectActivity.this, "위치정보가 켜져 있어야 합니다.\n설정 화면으로 이동하시겠습니까?", getResources().getString(R.string.ok_button), getResources().getString(R.string.cancel_button), new TOIDialog.DialogListener() {
                    @Override
                    public void clickDialogListener(boolean cancel) {
                        if(!cancel) {
                            // Started for a result, so the
                            // REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE branch in
                            // onActivityResult rescans on return.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE);
                        }
                    }
                });
                mTOIDialog.show();
            }else {
                // Results arrive asynchronously through the receiver registered in onCreate, not
                // as a return value of this call.
                mPairingUtil.getWifiManager().startScan();

                // After 4000 ms the flag decides the state. If a matching SSID was seen by then,
                // the connect button is enabled with the dark text color. Otherwise the empty view
                // appears, the progress bar hides, and the button is disabled and greyed. Results
                // arriving after the delay still fill the list but do not re-enable the button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!wifiFind){
                            ll_no_List.setVisibility(View.VISIBLE);
                            pb_progress.setVisibility(View.GONE);
                            mConnectBtn.setEnabled(false);
                            mConnectBtn.setTextColor(getColor(R.color.font_b0b0b0));
                        }
                        else{
                            mConnectBtn.setEnabled(true);
                            mConnectBtn.setTextColor(getColor(R.color.font_313131));
                        }
                    }
                }, 4000);
            }
        }else {
            // Requests both permissions; the result callback calls initStartScan again only when
            // both were granted.
            ActivityCompat.requestPermissions(PairingTOIListSelectActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION_CODE);
        }
    }
    /**
     * Written by the scan callback and read by the delayed check in initStartScan; it is set to
     * true only in the callback.
     */
    private boolean wifiFind=false;
    /*
        Retry the scan (and the permission check) after the permission request returns
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_LOCATION_PERMISSION_CODE : {
                // Granted only if the array is non-empty and every entry is granted. An empty
                // array gives false. For [GRANTED, DENIED], the loop ANDs true with true, then
                // with false, giving false.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    initStartScan();
                } else {
                    // A denial shows the empty list (a tap asks again) instead of asking in a loop
                    ll_no_List.setVisibility(View.VISIBLE);
                    pb_progress.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE : {
                // Rescans whatever result code the settings screen returns, so initStartScan
                // itself rechecks whether location was turned on.
                initStartScan();
                break;
            }
        }
    }

    /**
     * Does nothing while the adapter has no selected item, so tapping connect without a choice
     * stays on this screen.
     */
    public void clickPairing(View clickView) {
        mDeviceWifiInfo = mTOIListAdapter.getSelectedItem();
            TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
            if(mDeviceWifiInfo != null) {
                Intent intent = new Intent(PairingTOIListSelectActivity.this, PairingProcessActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing PairingProcessActivity instance in
                // the task is brought forward instead of a new one being stacked, and finish
                // removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("SelectTOIWifiInfo", mSelectWifiInfo);
                intent.putExtra("DeviceWifiInfo", mDeviceWifiInfo);
                intent.putExtra("ReconnectWifiInfo", mReconnectWifiInfo);
                startActivity(intent);
                finish();
            }
    }

    @Override
    public void clickBackButton(View clickView) {
        super.clickBackButton(clickView);
        // After the base back handling, hands this activity and the WiFi list selection screen
        // class to callActivity.
        callActivity(this, PairingWifiListSelectActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate, so scan
        // callbacks stop reaching this destroyed activity's views.
        mPairingUtil.unregisterReceiver();
        super.onDestroy();
    }
}
