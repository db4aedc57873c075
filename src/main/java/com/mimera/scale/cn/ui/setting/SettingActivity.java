/*
 * Runs the settings screen. It shows the weight unit, the push switch and up to four profile
 * slots, and opens the other settings screens. onCreate fetches the user info. The reply sets the
 * push switch and calls setProfile, which draws the slots from the profile list held by the
 * TOIData singleton. Tapping a secondary profile moves it to the front of that list and redraws.
 * Edited or new profiles come back through onActivityResult, which reloads one profile or the
 * whole list from the server and redraws. setResult(RESULT_OK) tells the caller that unit or
 * profile data changed.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.UserInfo;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.data.WeightHistory;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends TOIBaseActivity {
    private ImageView iv_selection_guide, mMainProfile, mOwner;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int CLICKUNIT = 0;
    private final int MODIFY_PROFILE = 1001;
    private final int NEW_PROFILE = 1002;
    private ProgressBar pb_progress;
    private RequestManager mGlideRequestManager;
    private SwitchCompat mPushSwitch;
    private TOIPreferencesUtil toiPreferencesUtil;
    private TextView mUnit, mProfileName;
    private UserInfo mUserInfo;
    private TOIHttpsAccount mTOIHttpsAccount;
    private TOIHttpsProfile mToiHttpsRequest;

    /**
     * Filled from TOIData in setProfile. Index 0 is the profile in the main area, and indexes 1 to
     * 3 fill the small slots.
     */
    private ArrayList<UserProfiles> mProfileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusBarColor(R.color.c_1c1c1e);
        setTitle(getString(R.string.setting));
        // Glide.with(this) ties image loads to this activity's lifecycle, so pending loads stop
        // when it is destroyed.
        mGlideRequestManager = Glide.with(this);
        mToiHttpsRequest = new TOIHttpsProfile(this);
        toiPreferencesUtil = new TOIPreferencesUtil(this);
        pb_progress = findViewById(R.id.pb_progress);
        iv_selection_guide = findViewById(R.id.iv_selection_guide);
        mUnit = findViewById(R.id.tv_unit);
        mUnit.setText(TOIData.getInstance().WeightUnit);
        mMainProfile = findViewById(R.id.iv_main_profile);
        mProfileName = findViewById(R.id.tv_name);
        mOwner = findViewById(R.id.iv_owner_main);
        mPushSwitch = findViewById(R.id.sw_push);
        // The listener relies on mUserInfo and mTOIHttpsAccount being set; both are filled in
        // later, mUserInfo only when the user info response comes back, so the switch stays
        // disabled until then.
        mPushSwitch.setEnabled(false);
        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is stored locally under "push" and also sent to the server inside the
                // full user info JSON. A failed upload only shows a message and leaves the local
                // value and the switch as they are.
                toiPreferencesUtil.putBoolean("push",b);
                mUserInfo.push = b;
                mTOIHttpsAccount.requestUserInfo((new Gson()).toJson(mUserInfo), new TOIHttpsInterface() {
                    @Override
                    public void onResult(boolean ret, TOIHttpResult res) {
                        if (!ret) {
                            showMessageNetWork(res);
                        }
                    }
                });
            }
        });

        mTOIHttpsAccount = new TOIHttpsAccount(this);
        mTOIHttpsAccount.requestUserInfo(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                if(!ret) {
                    showMessageNetWork(res);
                } else {
                    mUserInfo = (new Gson()).fromJson(res.getData().toString(), UserInfo.class);
                    TOILog.d("mUserInfo = " + (new Gson()).toJson(mUserInfo));
                    // Profiles are drawn only after the user info arrives, so the slots stay empty
                    // until then or if the request fails.
                    setProfile();
                    mPushSwitch = findViewById(R.id.sw_push);
                    // setChecked calls the listener whenever it changes the state. So a value of
                    // true here also writes "push" locally and sends the user info back to the
                    // server.
                    if(mUserInfo.push) {
                        mPushSwitch.setChecked(true);
                    } else {
                        mPushSwitch.setChecked(false);
                    }
                    mPushSwitch.setEnabled(true);
                }
            }
        });
    }

    /**
     * Resets slots 1 to 4, finding views by names such as iv_profile1 or rl_profile4. It clears
     * each image, hides the slot and its owner mark, and removes the tag that clickProfileNew
     * reads.
     */
    public void clearProfile(){
        for (int i = 1; i < 5; i++) {
            int profile = getResources().getIdentifier("iv_profile" + i, "id", getPackageName());
            int layout = getResources().getIdentifier("rl_profile" + i, "id", getPackageName());
            int owner = getResources().getIdentifier("iv_owner" + i, "id", getPackageName());
            ((ImageView) findViewById(profile)).setImageResource(0);
            findViewById(layout).setVisibility(View.INVISIBLE);
            findViewById(layout).setTag(null);
            findViewById(owner).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws every slot from the shared profile list. Entry 0 fills the main area, each entry i
     * from 1 upward fills slot i, and then an add tile is placed. It also loads the weight history
     * of the front profile into TOIData.
     */
    public void setProfile(){
        mProfileList = TOIData.getInstance().getProfileList();
        TOILog.d("mProfileList.size() = " + mProfileList.size());
        TOILog.d("mProfileList = " + new Gson().toJson(mProfileList));
        // Clearing first hides any slot left over from a longer earlier list before the current
        // entries are shown.
        clearProfile();
        for(int i = 0; i < mProfileList.size(); i ++) {
            if(i == 0) {
                if (mProfileList.get(i).image != null) {
                    final int pos = i;
                    // Posted to the view's message queue, so the Glide load starts later on the UI
                    // thread. pos is copied into a final local so the runnable can read it.
                    mMainProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            MultiTransformation multi = new MultiTransformation(new CenterCrop());
                            mGlideRequestManager
                                    .load(mProfileList.get(pos).image.url)
                                    .placeholder(R.drawable.img_profile_default)
                                    .apply(RequestOptions.bitmapTransform(multi))
                                    .into(mMainProfile);
                        }
                    });
                } else {
                    mMainProfile.setImageResource(R.drawable.img_profile_default);
                }
                // The spinner and selection guide change only in the i == 0 branch, so with an
                // empty list they keep their layout state.
                pb_progress.setVisibility(View.GONE);
                iv_selection_guide.setVisibility(View.VISIBLE);
                mProfileName.setText(mProfileList.get(i).name);
                if(mProfileList.get(i).owner){
                    mOwner.setVisibility(View.VISIBLE);
                } else {
                    mOwner.setVisibility(View.INVISIBLE);
                }

            } else {
                int profile = getResources().getIdentifier("iv_profile" + i, "id", getPackageName());
                int layout = getResources().getIdentifier("rl_profile" + i, "id", getPackageName());
                int owner = getResources().getIdentifier("iv_owner" + i, "id", getPackageName());
                final ImageView subPhoto = findViewById(profile) ;
                findViewById(layout).setVisibility(View.VISIBLE);
                // The tag "profileN" carries the list index. clickProfileNew takes its last
                // character, so "profile2" selects entry 2.
                findViewById(layout).setTag("profile" + i);
                if (mProfileList.get(i).image != null) {
                    final int pos = i;
                    subPhoto.post(new Runnable() {
                        @Override
                        public void run() {
                            MultiTransformation multi = new MultiTransformation(new CenterCrop());
                            mGlideRequestManager
                                    .load(mProfileList.get(pos).image.url)
                                    .placeholder(R.drawable.img_profile_default)
                                    .apply(RequestOptions.bitmapTransform(multi))
                                    .into(subPhoto);
                        }
                    });
                } else {
                    subPhoto.setImageResource(R.drawable.img_profile_default);
                }

                // The owner mark is only switched on here, because clearProfile has already hidden
                // it in every slot.
                if(mProfileList.get(i).owner) {
                    findViewById(owner).setVisibility(View.VISIBLE);
                }
            }
        }


        // Show the "add profile" slot
        if(mProfileList.size() == 4){
            int profile = getResources().getIdentifier("iv_profile" + mProfileList.size(), "id", getPackageName());
            int layout = getResources().getIdentifier("rl_profile" + mProfileList.size(), "id", getPackageName());
            findViewById(profile).setBackgroundResource(R.drawable.profile_add);
            findViewById(layout).setVisibility(View.VISIBLE);
            findViewById(layout).setTag("new");
        } else if (mProfileList.size() == 1 || mProfileList.size() == 2 || mProfileList.size() == 3) {
            int profile = getResources().getIdentifier("iv_profile" + 3, "id", getPackageName());
            int layout = getResources().getIdentifier("rl_profile" + 3, "id", getPackageName());
            findViewById(profile).setBackgroundResource(R.drawable.profile_add);
            findViewById(layout).setVisibility(View.VISIBLE);
            findViewById(layout).setTag("new");
        }

        // History is always fetched for index 0, so after a reorder it belongs to the new front
        // profile.
        new TOIHttpsWeight(this).requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                if (ret) {
                    WeightHistory weightHistory = (new Gson()).fromJson(res.getData().toString(), WeightHistory.class);
                    TOIData.getInstance().setHistoryData(weightHistory);
                } else {
                    showMessageNetWork(res);
                }
            }
        });

        // The progress is dismissed after 2.5 seconds, whether or not the weight request has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 2500);
    }

    /**
     * Moves the entry at the given index to the front and keeps the rest in their order, then
     * stores the new list in TOIData. Example: [A, B, C] with "2" becomes [C, A, B]. Text that is
     * not a number throws NumberFormatException, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void changeProfile(String select){
        TOILog.d("select = " +select);
        int position = Integer.parseInt(select);
        ArrayList<UserProfiles> mSortList = new ArrayList<>();
        mSortList.add(mProfileList.get(position));
        TOILog.d("mProfileList.size() = " + mProfileList.size());
        mProfileList.remove(position);
        TOILog.d("mProfileList.size() = " + mProfileList.size());
        for(int i = 0; i <  mProfileList.size(); i++) {
            mSortList.add(mProfileList.get(i));
        }
        TOILog.d("mSortList.size() = " + mSortList.size());
        TOIData.getInstance().setProfileList(mSortList);
        mProfileList = mSortList;
    }

    public void clickAppInfo(View view) {
        // Each click handler runs its action only when checkDoubleClick returns true.
        if(checkDoubleClick()) {
            TOILog.d("clickAppInfo");
            Intent intent = new Intent(this, AppInfoActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an instance of the target already in the
            // task instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void clickDeviceInfo(View view) {
        if(checkDoubleClick()) {
            TOILog.d("clickDeviceInfo");
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void clickUnit(View view) {
        if(checkDoubleClick()) {
            TOILog.d("clickUnit");
            Intent intent = new Intent(SettingActivity.this, UnitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("unit", UnitActivity.UNIT_MAIN);
            startActivityForResult(intent, CLICKUNIT);
        }
    }

    public void clickUserManual(View view){
        if(checkDoubleClick()) {
            String language = TOIData.getInstance().getmLocale();
            // Both script codes map to the one "zh" path segment. Other locale strings go into the
            // manual URL unchanged, and the page opens in an external viewer.
            if(language.equals("Hant") || language.equals("Hans")) {
                language = "zh";
            }
            TOILog.d("clickUserManual: language: " + language);
            String url = "https://www.appvendor.example/" + language + "/scale/manual";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    public void clickNotice(View view) {
        if(checkDoubleClick()) {
            TOILog.d("clickNotice");
            Intent intent = new Intent(this, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void clickHelp(View view) {
        if(checkDoubleClick()) {
            TOILog.d("clickHelp");
            Intent intent = new Intent(this, HelpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void clickProfileEdit(View view){
        if(checkDoubleClick()){
            TOILog.d("clickProfileEdit");
            Intent intent = new Intent(this, ProfileManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("edit", true);
            // Editing always works on the front profile, the one shown in the main area.
            intent.putExtra("profile", mProfileList.get(0));
            TOILog.d("mProfileList.get(0) = " + new Gson().toJson(mProfileList.get(0)));
            startActivityForResult(intent,MODIFY_PROFILE);
        }
    }

    public void clickProfileNew(View view){
        if (checkDoubleClick()) {
            // The tag decides the action: "new" opens the profile creator, and "profileN" switches
            // to entry N.
            String position = view.getTag().toString();
            TOILog.d("clickProfileNew getTag" + position);
            if (position.equalsIgnoreCase("new")) {
                Intent intent = new Intent(this, ProfileManagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("edit", false);
                startActivityForResult(intent, NEW_PROFILE);
            } else {
                showProgress(false);
                // Only the last character is taken, which works because slot tags carry the single
                // digits 1 to 3.
                changeProfile(position.substring(position.length()-1));
                // The result and the TOIData flags let the caller reload its data and animate its
                // chart for the new front profile.
                setResult(RESULT_OK);
                TOIData.getInstance().setDataReload(true);
                TOIData.getInstance().setChartAnimation(true);
                setProfile();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOILog.d("resultCode = " + resultCode);
        // Any result other than RESULT_OK, such as a cancel, is ignored.
        switch(resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CLICKUNIT:
                        // The label is read again from TOIData rather than from the returned
                        // intent.
                        mUnit.setText(TOIData.getInstance().WeightUnit);
                        setResult(RESULT_OK);
                        break;
                    case MODIFY_PROFILE:
                        //1.수정을 했다 
                        //2.프로필리스트에서 수정된 값만 가져온다 
                        //3.set profilelist 날림
                        boolean modify = data.getBooleanExtra("modify", true);
                        TOILog.d("리스트 재호출  MODIFY_PROFILE = " + requestCode  + " modify = " + modify );
                        // The "modify" extra counts as true when it is missing. Then only the
                        // front profile is fetched again by id. Otherwise the whole list is
                        // reloaded.
                        if(modify) {
                            serverCallProfileID(TOIData.getInstance().getProfileList().get(0).id);
                        } else {
                            serverCallProfileList();
                        }
                        break;
                    case NEW_PROFILE:
                        serverCallProfileList();
                        break;
                    case 1000:
                        Uri cropUri = data.getData();
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("photoUri", cropUri);
                        startActivity(intent);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings({"deprecation", "unchecked"})

    private void serverCallLogin(String platform_id) {
        if (platform_id != null && platform_id.length() > 0) {
            TOIHttpsAccount toiHttpsAccount = new TOIHttpsAccount(this);
            toiHttpsAccount.requestLogin(platform_id, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean ret, TOIHttpResult res) {
                    if (ret) {
                        setProfile();
                    }
                }
            });
        }
    }

    /**
     * Fetches one profile and writes it over index 0 of mProfileList, stores that list in TOIData,
     * redraws and signals the caller.
     */
    private void serverCallProfileID(String id) {
        TOILog.d("id = " + id);
        mToiHttpsRequest.requestProfileGet(id, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                if (ret) {
                    UserProfiles userProfiles = new Gson().fromJson(res.getData().toString(), UserProfiles.class);
                    TOILog.d("userProfiles = " + new Gson().toJson(userProfiles));
                    mProfileList.set(0,userProfiles);
                    TOIData.getInstance().setProfileList(mProfileList);
                    setProfile();
                    setResult(RESULT_OK);
                    TOIData.getInstance().setChartAnimation(true);
                } else {
                    showMessageNetWork(res);
                }
            }
        });
    }

    /**
     * Reloads every profile from the server. A null or empty array leaves the old list and screen
     * as they were.
     */
    private void serverCallProfileList() {
        mToiHttpsRequest.requestProfileList(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                if (ret) {
                    UserProfiles[] userProfiles = new Gson().fromJson(res.getData().toString(), UserProfiles[].class);
                    if (userProfiles != null && userProfiles.length > 0) {
                        // The list from TOIData is emptied and refilled in place, and setProfile
                        // then reads it again from TOIData.
                        TOIData.getInstance().getProfileList().clear();
                        TOIData.getInstance().getProfileList().addAll(Arrays.asList(userProfiles));
                        setProfile();
                        setResult(RESULT_OK);
                        TOIData.getInstance().setChartAnimation(true);
                    }
                } else {
                    showMessageNetWork(res);
                }
            }
        });
    }
}
