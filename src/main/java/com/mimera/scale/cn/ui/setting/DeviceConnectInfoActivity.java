/*
 * Shows one paired scale's name, MAC address and Wi-Fi SSID, picked from TOIData's shared device
 * list by the index in "DeviceInfo_position". It offers firmware update and disconnect. After a
 * successful disconnect it finishes with RESULT_OK so its caller can reload the list.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

public class DeviceConnectInfoActivity extends TOIBaseActivity {

    /**
     * Request code for the disconnect screen; onActivityResult acts only on this code.
     */
    private final int DISCONNECTINDEX = 10001;

    private int selectPos = -1;
    private ArrayList<DeviceData> mDeviceList;
    private DeviceData mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect_info);
        setTitle(getString(R.string.setting_device_connect_info));
        setStatusBarColor(R.color.c_1c1c1e);

        mDeviceList = TOIData.getInstance().getDeviceList();

        selectPos = getIntent().getIntExtra("DeviceInfo_position", -1);

        // A valid index is required: with -1, mDeviceInfo stays null and the lines below read it
        // without a check.
        if (selectPos != -1) {
            mDeviceInfo = mDeviceList.get(selectPos);
        }
        TextView tv_device_name = findViewById(R.id.tv_device_name);
        // "postion" carries the 1-based slot, so slot 3 shows "Smart Scale 03". The fixed 0 makes
        // slot 10 show "Smart Scale 010".
        tv_device_name.setText("Smart Scale 0" + getIntent().getIntExtra("postion", 0));
        TextView tv_device_ssd = findViewById(R.id.tv_device_ssd);

        // Expects at least 12 hex digits without separators. For example, a1b2c3d4e5f6 is shown as
        // A1:B2:C3:D4:E5:F6, and a shorter string throws from substring.
        String mac = mDeviceInfo.macAddress.toUpperCase();
        tv_device_ssd.setText(mac.substring(0, 2) + ":" +
                mac.substring(2, 4) + ":" +
                mac.substring(4, 6) + ":" +
                mac.substring(6, 8) + ":" +
                mac.substring(8, 10) + ":" +
                mac.substring(10, 12));

        TextView tv_ssid = findViewById(R.id.tv_ssid);
        tv_ssid.setText(mDeviceInfo.ssid);
    }

    public void clickFirmWareUp(View view) {
        TOILog.d("clickFirmWareUp");
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Forwards the list index rather than the device object.
        intent.putExtra("DeviceInfo_position", selectPos);
        startActivity(intent);
    }

    public void clickDisconnect(View view) {
        TOILog.d("clickDisconnect");
        Intent intent = new Intent(this, DeviceDisconnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the device object itself, which DeviceDisconnectActivity reads back as a
        // Serializable extra.
        intent.putExtra("DeviceInfo", mDeviceInfo);
        startActivityForResult(intent, DISCONNECTINDEX);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOILog.d("requestCode = " + requestCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DISCONNECTINDEX:
                    // Passes the disconnect result up, so DeviceInfoActivity, which started this
                    // screen with the same request code, refetches its list.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
