/*
 * Lists the user's paired scales in a grid and routes to pairing or to one device's details.
 * onCreate starts from TOIData's cached list and at once calls reCheckDevice. That call fetches
 * the list from the server, replaces the cached list's contents and rebuilds the grid through
 * setDeviceList. Pairing and device-detail screens are started for result, and a RESULT_OK from
 * either triggers the same refetch, so the grid follows server state after each change.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsDevice;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.ui.setting.adapter.DeviceListAdapter;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceInfoActivity extends TOIBaseActivity {
    /**
     * Request codes for the two child flows; both lead to the same refetch in onActivityResult.
     */
    private final int PAIRINGINDEX = 10000, DISCONNECTINDEX = 10001;
    private TOIHttpsDevice mTOIHttpsDevice;
    private GridView mDevice;
    private DeviceListAdapter mAdapter;
    private ArrayList<DeviceData> mDeviceList;
    private LinearLayout mNodevice_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setTitle(getString(R.string.setting_device_info));
        setStatusBarColor(R.color.c_1c1c1e);

        mNodevice_layout = findViewById(R.id.ll_nodevice);
        mDevice = findViewById(R.id.gv_device);
        mDeviceList = TOIData.getInstance().getDeviceList();
        TOILog.d("mDeviceList = " + new Gson().toJson(mDeviceList));

        reCheckDevice();
    }

    public void clickConnect(View view) {
        TOILog.d("clickConnect");
        Intent intent = new Intent(this, PairingReadyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, PAIRINGINDEX);
    }

    /**
     * Builds a new adapter on every call. With a null or empty list it shows the no-device layout
     * instead of the grid.
     */
    private void setDeviceList() {
        if (mDeviceList != null && mDeviceList.size() > 0) {
            mNodevice_layout.setVisibility(View.GONE);
            mDevice.setVisibility(View.VISIBLE);
            mAdapter = new DeviceListAdapter(this, R.layout.layout_device_list, mDeviceList);
            mDevice.setAdapter(mAdapter);
            mDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TOILog.d("position = " + position);
                    // A position equal to the list size, one past the last device, opens pairing;
                    // any other position opens that device's details.
                    if (position == mDeviceList.size()) {
                        Intent intent = new Intent(DeviceInfoActivity.this, PairingReadyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, PAIRINGINDEX);
                    } else {
                        Intent intent = new Intent(DeviceInfoActivity.this, DeviceConnectInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Sends both the 0-based index into the shared list and a 1-based number
                        // for the display name, so position 0 becomes "Smart Scale 01".
                        intent.putExtra("DeviceInfo_position", position);
                        intent.putExtra("postion", position + 1);
                        startActivityForResult(intent, DISCONNECTINDEX);
                    }
                }
            });
        } else {
            mNodevice_layout.setVisibility(View.VISIBLE);
            mDevice.setVisibility(View.GONE);
        }
    }

    /**
     * The result arrives in onResult; on failure the grid is left as it was and a network message
     * is shown.
     */
    private void reCheckDevice(){
        mTOIHttpsDevice = new TOIHttpsDevice(this);
        mTOIHttpsDevice.requestDeviceList(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean requestResult, TOIHttpResult toiHttpResult) {
                if (requestResult) {
                    Gson gson = new Gson();
                    // The response data is turned back into text and parsed as a JSON array of
                    // DeviceData.
                    DeviceData[] mData = gson.fromJson(toiHttpResult.getData().toString(), DeviceData[].class);
                    if (mData != null && mData.length > 0) {
                        // Contents are replaced in place on the list TOIData returns, which
                        // DeviceConnectInfoActivity later indexes by position.
                        TOIData.getInstance().getDeviceList().clear();
                        TOIData.getInstance().getDeviceList().addAll(Arrays.asList(mData));
                        mDeviceList = TOIData.getInstance().getDeviceList();
                        setDeviceList();
                    } else {
                        // An empty response shows the no-device layout but leaves the cached list
                        // unchanged.
                        mNodevice_layout.setVisibility(View.VISIBLE);
                        mDevice.setVisibility(View.GONE);
                    }
                } else {
                    showMessageNetWork(toiHttpResult);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOILog.d("requestCode = " + requestCode);

        // Cancelled child screens trigger no refetch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PAIRINGINDEX:
                case DISCONNECTINDEX:
                    reCheckDevice();
                    break;
            }
        }
    }
}
