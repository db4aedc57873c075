/*
 * Confirms and performs removal of one device, received as the Serializable "DeviceInfo" extra.
 * Pressing disconnect shows a confirmation dialog, and confirming sends a delete request for the
 * device id through TOIHttpsDevice. On success it shows a toast and finishes with RESULT_OK, which
 * DeviceConnectInfoActivity passes on. On failure it shows the network error and stays open.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsDevice;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

public class DeviceDisconnectActivity extends TOIBaseActivity {
    private DeviceData mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_disconnect);
        setTitle(getString(R.string.setting_device_disconnect));
        setStatusBarColor(R.color.c_1c1c1e);

        mDeviceInfo = (DeviceData) getIntent().getSerializableExtra("DeviceInfo");
        // The extra is required, because this log line dereferences it.
        TOILog.d("DeviceInfo = " + mDeviceInfo.ssid);
    }

    public void clickDisconnect(View view) {
        TOILog.d("clickDisconnect");
        String title=getString(R.string.setting_firmware_disconnect_doit);
        TOIDialog.DialogListener mDialogListener = new TOIDialog.DialogListener() {
            @Override
            public void clickDialogListener(boolean isCancel) {
                // isCancel false means the OK button; cancelling just closes the dialog and sends
                // no request.
                if (!isCancel) {
                    TOIHttpsDevice mTOIHttpsDevice = new TOIHttpsDevice(DeviceDisconnectActivity.this);
                    // The request takes the device id as a decimal string.
                    mTOIHttpsDevice.requestDeviceDelete(Integer.toString(mDeviceInfo.id), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean requestResult, TOIHttpResult toiHttpResult) {
                            if (requestResult) {
                                TOILog.d("onResult = " + new Gson().toJson(toiHttpResult));
                                Toast.makeText(DeviceDisconnectActivity.this, getResources().getString(R.string.setting_device_disconnect_msg), Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // No result is set on failure, so the user can retry from this
                                // screen.
                                showMessageNetWork(toiHttpResult);
                            }
                        }
                    });
                }
            }
        };
        TOIDialog toiDialogDeviceConnect = new TOIDialog(this, title, getResources().getString(R.string.ok_button),getResources().getString(R.string.cancel_button), Gravity.LEFT, mDialogListener);
        toiDialogDeviceConnect.show();
    }
}
