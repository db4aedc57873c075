/*
 * Entry screen for pairing. The user either skips to the main screen or continues to the Wi-Fi
 * network list, and Wi-Fi is checked first. Back behaves like skip.
 */
package com.mimera.scale.cn.ui.pairing;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

public class PairingReadyActivity extends TOIBaseActivity  {
    /**
     * Fetched from the application context on each tap, so it is set only once clickPairingGuide
     * has run.
     */
    private WifiManager mWifiManager;
    private TOIPreferencesUtil mToiPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_ready);
        setStatusBarColor(R.color.c_white);
    }

    public void clickSkip(View v){
        callMainUI();
        finish();
    }

    /**
     * On releases after P with Wi-Fi off, a dialog offers system Wi-Fi settings, and cancelling
     * closes this screen. Otherwise setWifiEnabled(true) is called and the network list opens.
     */
    public void clickPairingGuide(View v){

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //wifi 활성화 상태 확인
        if(!mWifiManager.isWifiEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            String message = getString(R.string.setting_wifi_setting);
            TOIDialog dialog = new TOIDialog(PairingReadyActivity.this, message, getResources().getString(R.string.ok_button), getResources().getString(R.string.cancel_button), Gravity.LEFT, new TOIDialog.DialogListener() {
                @Override
                public void clickDialogListener(boolean isCancel) {
                    if(!isCancel){
                        Intent goToSettingIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        // Request code 1000 is not acted on in onActivityResult, so after
                        // returning from settings the user stays here and must tap again.
                        startActivityForResult(goToSettingIntent,1000);
                    } else {
                        finish();
                    }
                }
            });
            dialog.show();


        } else {
            // Called even when Wi-Fi is already on; on releases up to P this switches Wi-Fi on
            // before networks are listed.
            mWifiManager.setWifiEnabled(true);
            callActivity(this, PairingWifiListSelectActivity.class);
            finish();

        }
    }

    @Override
    public void onBackPressed(){
        // Passes null, since clickSkip does not use its view argument.
        clickSkip(null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
