/*
 * Serves three screens in one activity, chosen by the "unit" extra: a main menu, a weight-unit
 * list and a height-unit list. In the main menu, tapping a row reopens this activity in weight or
 * height mode for a result. Weight and height modes first fetch the user profile behind a progress
 * indicator. A tap then stores the unit's display string in TOIData, writes the unit code into the
 * profile and sends it to the server. The screen then returns RESULT_OK and closes, and the parent
 * refreshes its rows and passes RESULT_OK up. Rows are matched by comparing their text with string
 * resources, ignoring case.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.UserInfo;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.setting.adapter.SettingUnitListAdapter;
import com.mimera.scale.cn.util.TOILog;

public class UnitActivity extends TOIBaseActivity {
    private ListView lv;
    /**
     * Values of the "unit" extra. An intent without it yields -1, which matches no branch, so
     * itemTitle stays null when handed to the adapter.
     */
    public static int UNIT_MAIN = 0;
    public static int UNIT_WEIGHT = 1;
    public static int UNIT_HEIGHT = 2;
    private String[] itemTitle;
    private Intent mIntent;
    private SettingUnitListAdapter mAdapter;

    private TOIHttpsAccount mTOIHttpsAccount;
    private UserInfo mUserInfo;

    /**
     * Request codes for the child screens. onActivityResult treats both the same.
     */
    private final int WEIGHT_SET = 1000;
    private final int HEIGHT_SET = 1001;
    private int mUnitMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        setStatusBarColor(R.color.c_1c1c1e);
        lv = findViewById(R.id.lv_list);
        mIntent = getIntent();
        // Defaults to -1 when the caller sends no "unit" extra.
        mUnitMode = mIntent.getIntExtra("unit", -1);
        if (mUnitMode == UNIT_MAIN) {
            // The main menu makes no request, so mUserInfo and mTOIHttpsAccount stay null here.
            // The unit branches check mUserInfo first, which also keeps the null account from
            // being used.
            itemTitle = getResources().getStringArray(R.array.unit_setting);
            setTitle(getString(R.string.setting_unit_setting));
        } else if (mUnitMode == UNIT_WEIGHT) {
            itemTitle = getResources().getStringArray(R.array.unit_weight);
            setTitle(getString(R.string.setting_weight_unit));
            // The progress started here is dismissed only in the success path of the callback
            // below.
            showProgress(false);

            mTOIHttpsAccount = new TOIHttpsAccount(this);
            mTOIHttpsAccount.requestUserInfo(new TOIHttpsInterface() {
                @Override
                public void onResult(boolean result, TOIHttpResult status) {
                    if (result) {
                        dismissProgress();
                        // The payload is turned into a string and then parsed as JSON, so getData
                        // must print as a JSON object for Gson to fill UserInfo.
                        mUserInfo = new Gson().fromJson(status.getData().toString(), UserInfo.class);
                        TOILog.d("mUserInfo = " + new Gson().toJson(mUserInfo));
                    } else{
                        showMessageNetWork(status);
                    }
                }
            });
        } else if (mUnitMode == UNIT_HEIGHT) {
            // Same flow as weight mode, using the height labels.
            itemTitle = getResources().getStringArray(R.array.unit_height);
            setTitle(getString(R.string.setting_height_unit));
            showProgress(false);

            mTOIHttpsAccount = new TOIHttpsAccount(this);
            mTOIHttpsAccount.requestUserInfo(new TOIHttpsInterface() {
                @Override
                public void onResult(boolean result, TOIHttpResult status) {
                    if (result) {
                        dismissProgress();
                        mUserInfo = new Gson().fromJson(status.getData().toString(), UserInfo.class);
                        TOILog.d("mUserInfo = " + new Gson().toJson(mUserInfo));
                    } else{
                        showMessageNetWork(status);
                    }
                }
            });
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching is done on the displayed label. Each array entry must equal one of the
                // string resources below, ignoring case, or the tap does nothing.
                String result = ((TextView) view.findViewById(R.id.tv_text1)).getText().toString();
                TOILog.d("result is "+result);
                // Main-menu row: opens a child copy of this screen in weight mode, and its result
                // arrives in onActivityResult.
                if (result.equalsIgnoreCase(getString(R.string.setting_weight_unit))) {
                    Intent mIntent = new Intent(UnitActivity.this, UnitActivity.class);
                    mIntent.putExtra("unit", UNIT_WEIGHT);
                    startActivityForResult(mIntent, WEIGHT_SET);
                } else if (result.equalsIgnoreCase(getString(R.string.setting_height_unit))) {
                    Intent mIntent = new Intent(UnitActivity.this, UnitActivity.class);
                    mIntent.putExtra("unit", UNIT_HEIGHT);
                    startActivityForResult(mIntent, HEIGHT_SET);
                } else if (result.equalsIgnoreCase(getString(R.string.setting_weight_unit_value1))) {
                    // KG
                    TOIData.getInstance().WeightUnit = getString(R.string.setting_weight_unit_value1);
                    // If the profile has not arrived, TOIData is still updated, but nothing is
                    // sent and the screen stays open.
                    if (mUserInfo != null) {
                        // The server code ("KG") is stored separately from the localized label
                        // kept in TOIData.
                        mUserInfo.weightUnit = "KG";
                        // This overload sends the edited profile as JSON. On success it flags
                        // TOIData to reload data and animate charts for other screens.
                        mTOIHttpsAccount.requestUserInfo(new Gson().toJson(mUserInfo), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult status) {
                                if (result) {
                                    TOIData.getInstance().setDataReload(true);
                                    TOIData.getInstance().setChartAnimation(true);
                                } else {
                                    showMessageNetWork(status);
                                }
                            }
                        });
                        // Runs right after the request is sent, without waiting for the reply, so
                        // the callback may fire after this activity has finished.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (result.equalsIgnoreCase(getString(R.string.setting_weight_unit_value2))) {
                    // LB
                    TOIData.getInstance().WeightUnit = getString(R.string.setting_weight_unit_value2);
                    if (mUserInfo != null) {
                        mUserInfo.weightUnit = "LB";
                        mTOIHttpsAccount.requestUserInfo(new Gson().toJson(mUserInfo), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult status) {
                                if (result) {
                                    TOIData.getInstance().setDataReload(true);
                                    TOIData.getInstance().setChartAnimation(true);
                                } else {
                                    showMessageNetWork(status);
                                }
                            }
                        });
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (result.equalsIgnoreCase(getString(R.string.setting_weight_unit_value3_1))) {
                    // GEUN
                    TOIData.getInstance().WeightUnit = getString(R.string.setting_weight_unit_value3);
                    // The row is matched against setting_weight_unit_value3_1, while TOIData gets
                    // setting_weight_unit_value3. These are two separate resources.
                    if (mUserInfo != null) {
                        mUserInfo.weightUnit = "GEUN";
                        mTOIHttpsAccount.requestUserInfo(new Gson().toJson(mUserInfo), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult status) {
                                if (result) {
                                    TOIData.getInstance().setDataReload(true);
                                    TOIData.getInstance().setChartAnimation(true);
                                } else {
                                    showMessageNetWork(status);
                                }
                            }
                        });
                        setResult(RESULT_OK);
                        finish();
                    }
                }else if (result.equalsIgnoreCase(getString(R.string.setting_height_unit_value1))) {
                    // CM
                    TOIData.getInstance().HeightUnit = getString(R.string.setting_height_unit_value1);
                    // Height counterpart of the weight branches: it sets HeightUnit in TOIData and
                    // heightUnit ("CM") in the profile.
                    if (mUserInfo != null) {
                        mUserInfo.heightUnit = "CM";
                        mTOIHttpsAccount.requestUserInfo(new Gson().toJson(mUserInfo), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult status) {
                                if (result) {
                                    TOIData.getInstance().setDataReload(true);
                                    TOIData.getInstance().setChartAnimation(true);
                                } else {
                                    showMessageNetWork(status);
                                }
                            }
                        });
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (result.equalsIgnoreCase(getString(R.string.setting_height_unit_value2))) {
                    // FT
                    TOIData.getInstance().HeightUnit = getString(R.string.setting_height_unit_value2);
                    // Same as the CM branch, with "FT" as the profile code.
                    if (mUserInfo != null) {
                        mUserInfo.heightUnit = "FT";
                        mTOIHttpsAccount.requestUserInfo(new Gson().toJson(mUserInfo), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult status) {
                                if (result) {
                                    TOIData.getInstance().setDataReload(true);
                                    TOIData.getInstance().setChartAnimation(true);
                                } else {
                                    showMessageNetWork(status);
                                }
                            }
                        });
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });

        // The adapter gets mUnitMode so it can render according to the current mode.
        mAdapter = new SettingUnitListAdapter(this, R.layout.layout_setting_list, itemTitle, mUnitMode);
        // Set after the listener. In main mode the adapter lists both unit menus, and in the other
        // modes the unit choices.
        lv.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOILog.d("requestCode = " + requestCode + "\n" + "resultCode = " + resultCode);
        // The child returns RESULT_OK only after a unit is saved. The rows are then redrawn and
        // this screen also reports RESULT_OK to its own caller. A cancelled child leaves the
        // result untouched.
        if (resultCode == RESULT_OK) {
            mAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }
}
