/*
 * Shows whether the firmware of one device is current and lets the user ask the server to update
 * it. The device is read by the position passed in the intent from the device list shared through
 * TOIData. If the device's fota flag is set, or its offered version string equals its installed
 * one, the update row is hidden; otherwise the newer version is shown with the row. clickUpdate
 * asks for confirmation and sends the update request. On success it hides the row and reloads the
 * shared list, then picks the device again at the same position.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsDevice;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;
import java.util.Arrays;

public class FirmwareUpdateActivity extends TOIBaseActivity {
    private TextView tv_firmware;
    private TextView tv_device_version;
    private RelativeLayout rl_update;
    private ArrayList<DeviceData> mDeviceList;
    private DeviceData mDeviceInfo;
    private int selectPos = -1;
    private TOIHttpsDevice mTOIHttpsDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        setTitle(getString(R.string.setting_firmware_update));
        setStatusBarColor(R.color.c_1c1c1e);
        // The list is the shared one from TOIData, not a copy.
        mDeviceList = TOIData.getInstance().getDeviceList();
        // A position of -1 means none was passed; only for another value is a device taken from
        // the list.
        selectPos = getIntent().getIntExtra("DeviceInfo_position", -1);
        if(selectPos != -1) {
            mDeviceInfo = mDeviceList.get(selectPos);
        }
        rl_update = findViewById(R.id.rl_update);
        tv_firmware = findViewById(R.id.tv_firmware);
        tv_device_version = findViewById(R.id.tv_device_version);
        TOILog.d("DeviceInfo = " + new Gson().toJson(mDeviceInfo));
        // When fota is set, the finished message is shown and no version comparison is made.
        if(mDeviceInfo.fota) {
            tv_firmware.setText(getString(R.string.firmwareupdate_finish_ok));
            rl_update.setVisibility(View.GONE);
        } else {
            // Each version is firmware and division joined by a dot, e.g. firmware 1 and division
            // 3 give "1.3". The check below is string equality ignoring case, not a numeric order,
            // so "1.3" and "1.03" count as different and lead to the update offer.
            String newV = mDeviceInfo.deviceVersion.firmware+"."+mDeviceInfo.deviceVersion.division;
            String nowV = mDeviceInfo.firmwareVersion+"."+mDeviceInfo.division;
            TOILog.d("newV = " + newV);
            TOILog.d("nowV = " + nowV);
            // compareTo is only logged; the branch below uses equalsIgnoreCase alone.
            TOILog.d("newV.compareTo(nowV) = " + newV.compareTo(nowV));
            if(newV.equalsIgnoreCase(nowV)) {
                tv_firmware.setText(getString(R.string.setting_most_new));
                rl_update.setVisibility(View.GONE);
            } else {
                String temp = getString(R.string.setting_find_new_version, newV);
                tv_firmware.setText(temp + getString(R.string.setting_find_new_version_add));
                rl_update.setVisibility(View.VISIBLE);
            }
        }
        // The installed version line is set in every branch, including when fota is set.
        tv_device_version.setText(getResources().getString(R.string.setting_current_version) + " " +
                    mDeviceInfo.firmwareVersion + "." + mDeviceInfo.division);
    }

    public void clickUpdate(View v) {
        TOILog.d("");
        String temp = getString(R.string.setting_firmware_update_doit);
        TOIDialog dialog = new TOIDialog(this, temp, getResources().getString(R.string.ok_button), getResources().getString(R.string.cancel_button), Gravity.LEFT, new TOIDialog.DialogListener() {
            @Override
            public void clickDialogListener(boolean b) {
                // The update request runs only when the dialog listener receives false.
                if(!b) {
                    TOIHttpsDevice toiHttpsDevice = new TOIHttpsDevice(FirmwareUpdateActivity.this);
                    // The device id goes as a string, and the whole device record goes as JSON.
                    toiHttpsDevice.requestDeviceRequestUpdate(Integer.toString(mDeviceInfo.id), new Gson().toJson(mDeviceInfo), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean result, TOIHttpResult data) {
                            if(result) {
                                TOILog.d("onResult = " + new Gson().toJson(data));
                                Toast.makeText(FirmwareUpdateActivity.this, getString(R.string.update_set), Toast.LENGTH_SHORT).show();
                                tv_firmware.setText(getString(R.string.firmwareupdate_finish_ok));
                                rl_update.setVisibility(View.GONE);
                                // The row is already hidden at this point; the reload refreshes
                                // the cached device data from the server.
                                reCheckDevice();
                            } else {
                                showMessageNetWork(data);
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Reloads every device from the server into the shared TOIData list, filling the same list
     * object rather than replacing it, so other code holding it sees the new entries. The device
     * is then taken again by index selectPos, so it is whichever device the new response puts at
     * that position. A null or empty response leaves the list and mDeviceInfo as they were.
     */
    private void reCheckDevice() {
        mTOIHttpsDevice = new TOIHttpsDevice(this);
        mTOIHttpsDevice.requestDeviceList(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult data) {
                if (result) {
                    // The payload's text form is parsed as a JSON array of devices.
                    DeviceData[] deviceData = new Gson().fromJson(data.getData().toString(), DeviceData[].class);
                    if(deviceData != null && deviceData.length > 0) {
                        TOIData.getInstance().getDeviceList().clear();
                        TOIData.getInstance().getDeviceList().addAll(Arrays.asList(deviceData));
                        mDeviceList = TOIData.getInstance().getDeviceList();
                        mDeviceInfo = mDeviceList.get(selectPos);
                    }
                } else {
                    showMessageNetWork(data);
                }
            }
        });

    }
}
