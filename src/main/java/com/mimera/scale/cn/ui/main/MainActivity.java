/*
 * Hosts a two-page pager whose first page is driven by MainFragment and whose second page is
 * driven by a sub-fragment reached through the TOIData singleton. That singleton also holds the
 * profile list, weight history and weekly chart data that every callback here reads and writes. On
 * resume, when TOIData flags a reload, the activity fetches the first profile's weight history and
 * then chains requests for pages of weekly daily data until the server reports the last page or a
 * page cap is reached. A bottom bar, shown while history items are long-press selected, sends the
 * checked weights to another profile or deletes them; each success re-fetches the history and then
 * the profile. Results from the settings, weight-input and history screens trigger matching
 * partial reloads.
 */
package com.mimera.scale.cn.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIPopUpDialog;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.data.WeightData;
import com.mimera.scale.cn.data.WeightHistory;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.main.adapter.ChartPagerAdapter;
import com.mimera.scale.cn.ui.main.adapter.HistoryListAdapter;
import com.mimera.scale.cn.ui.main.adapter.SendProfileListAdapter;
import com.mimera.scale.cn.ui.main.adapter.ViewPagerAdapter;
import com.mimera.scale.cn.ui.main.fragment.MainFragment;
import com.mimera.scale.cn.ui.main.view.CustomViewPager;
import com.mimera.scale.cn.ui.main.view.OnSingleClickListener;
import com.mimera.scale.cn.ui.setting.SettingActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements the adapter and fragment listener interfaces so the chart pager, history list and
 * main fragment can call back into this activity for chart selection, long-press checks,
 * status-bar colour and loading-bar dismissal.
 */
public class MainActivity extends TOIBaseActivity implements ChartPagerAdapter.PagerAdapterListener, HistoryListAdapter.HistoryListAdapterListener, MainFragment.StatusBarListener, MainFragment.loadingBarDismiss {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; each must
     * stay distinct, or a result would run the wrong reload branch.
     */
    private final int CLICKSETTING = 1000;
    private final int CLICKINPUTWEIGHT = 1001;
    private final int CLICKINPUTTARGETWEIGHT = 1002;
    private final int NEW_PROFILE = 1003;
    private final int CLICKDETAILHISTORY = 1004;
    /**
     * Cap on the page number addWeekWeight will request. onResume asks for page "0", and the chain
     * then requests "1" up to "6", so at most seven weekly pages are fetched: at page 6 the test 6
     * < 6 fails and the chain stops.
     */
    private final int MAX_CALL = 6;

    /**
     * Bottom bar holding cancel, send and delete. It is made visible by LongClickCheckListener and
     * hidden by cancel, send, delete, leaving page 1 and the back key, each time together with
     * cancelLongClick so the bar and the selection stay in step.
     */
    private LinearLayout rl_bottom_sendbox;
    public CustomViewPager mViewPager;
    private TextView tv_cancel, tv_send, tv_delete;
    private SendProfileListAdapter mSendProfileListAdapter;
    /**
     * Profile picker built anew by each sendData call; null until the first send, which
     * onBackPressed checks before asking whether it is showing.
     */
    public TOIPopUpDialog mDialog;

    /**
     * Stays null until the first successful history fetch in onResume; later fetches see it
     * non-null and reuse it instead of replacing the pager's adapter.
     */
    public ViewPagerAdapter mAdapter;

    /**
     * Reassigned before most weight requests; addWeekWeight reuses whichever instance was stored
     * last, normally the one created in onResume.
     */
    private TOIHttpsWeight mToiHttpsWeight;
    private TOIHttpsProfile mToiHttpsProfile;

    /**
     * Last page reported by onPageSelected; onStatusBarListener uses it so the main fragment's
     * colour is applied only while page 0 is shown.
     */
    private int mViewPagerSelectPage = 0;
    private boolean appRefresh = false;
    /**
     * Touch-down and touch-up Y positions in pixels, compared in the touch listener to detect an
     * upward swipe.
     */
    private float mYvalue_start = 0, mYvalue_end = 0;
    /**
     * Latest status-bar colour reported by the main fragment, restored when the pager returns to
     * page 0.
     */
    private int nowColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called for its side effects; the returned value is not kept here.
        ViewUtil.getDisplayHeight(this);

        mViewPager = findViewById(R.id.cv_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before any other work so that a status-bar callback arriving during the
                // delayed tasks below sees the new page.
                mViewPagerSelectPage = position;
                // Entering page 1 tells the sub-fragment it is shown after a 300 ms delay and
                // forces the fixed dark status-bar colour. Any other page cancels the long-press
                // selection after the same delay, hides the bottom bar at once and restores the
                // last main-fragment colour.
                if (position == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TOIData.getInstance().getSubFragment().onPageShown(MainActivity.this);
                        }
                    }, 300);
                    setStatusBarColor(R.color.c_1c1c1e);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TOIData.getInstance().getSubFragment().cancelLongClick();
                        }
                    }, 300);
                    rl_bottom_sendbox.setVisibility(View.GONE);
                    setStatusBarColor(nowColor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll-state change (dragging, settling, idle) pauses the main fragment's
                // animation; the touch listener restarts it on the next finger-down.
                MainFragment.getInstance().pauseAnimation();
            }
        });

        // Returns false, so the pager still receives each event and keeps its own horizontal
        // swiping; this listener only observes the vertical gesture.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mYvalue_start = event.getY();
                        // Finger-down both records the start point and restarts the animation
                        // paused by scroll-state changes.
                        MainFragment.getInstance().startAnimation();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example at a density of 3: 78dp is 234px. With a down at y=1500 and an
                        // up at y=1200, 1500 - 234 = 1266 is greater than 1200, so the pager moves
                        // to page 1. An up at y=1300 would not move it.
                        mYvalue_end = event.getY();
                        // An upward swipe of more than 78dp on the first page opens the second page
                        if ((mViewPager.getCurrentItem() == 0) && ((mYvalue_start - ViewUtil.convertDpToPixel(78, MainActivity.this)) > mYvalue_end)) {
                            // The page switch is posted rather than run inline, so it happens
                            // after the pager has finished handling the current ACTION_UP.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mViewPager.setCurrentItem(1, true);
                                }
                            });
                        }
                        break;
                }
                return false;
            }
        });

        rl_bottom_sendbox = findViewById(R.id.rl_bottom_sendbox);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_send = findViewById(R.id.tv_send);
        tv_delete = findViewById(R.id.tv_delete);

        tv_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clears the sub-fragment's checked items before hiding the bar, so no selection
                // is left behind an invisible bar.
                TOIData.getInstance().getSubFragment().cancelLongClick();
                rl_bottom_sendbox.setVisibility(View.GONE);
            }
        });

        tv_send.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendData();
            }
        });

        tv_delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null list means no selection and the tap does nothing. Otherwise the ids are
                // joined with commas and URL-encoded for the request. For example, ids 12, 15 and
                // 20 give "12,15,20", which is sent as "12%2C15%2C20". If encoding throws, the id
                // string stays empty and the request is still sent.
                ArrayList<Weight> weights = TOIData.getInstance().getSubFragment().getCheckedItem();
                if (weights != null) {
                    StringBuffer joinedIds = new StringBuffer();
                    for (int i = 0; i < weights.size(); i++) {
                        TOILog.d("아이템 - " + new Gson().toJson(weights.get(i)));
                        if (i != 0) {
                            joinedIds.append("," + weights.get(i).id);
                        } else {
                            joinedIds.append(weights.get(i).id);
                        }
                    }
                    TOILog.d("아이템 - " + joinedIds.toString());
                    String id = "";
                    try {
                        id = URLEncoder.encode(joinedIds.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        TOILog.d(e.toString());
                    }
                    // On a successful delete, the first profile's history is fetched again; the
                    // sub-fragment's list and current weight are redrawn from it and the main
                    // profile is reloaded. A failure at either step only shows the network
                    // message.
                    new TOIHttpsWeight(MainActivity.this).requestDeleteWeight(id, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isSuccess, TOIHttpResult result) {
                            TOILog.d("isSuccess = " + isSuccess);
                            if (isSuccess) {
                                mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
                                mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                                    @Override
                                    public void onResult(boolean isSuccess, TOIHttpResult result) {
                                        if (isSuccess) {
                                            Toast.makeText(MainActivity.this, getString(R.string.successfully_deleted),
                                                    Toast.LENGTH_SHORT).show();
                                            WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                                            TOIData.getInstance().setHistoryData(data);
                                            TOIData.getInstance().getSubFragment().reloadHistoryList();
                                            TOIData.getInstance().getSubFragment().reLoadNowWeight(false);
                                            reloadMainProfile();
                                        } else {
                                            showMessageNetWork(result);
                                        }
                                    }
                                });
                            } else {
                                showMessageNetWork(result);
                            }
                        }
                    });
                    // Runs right after the request is issued, without waiting for its result, so
                    // the selection is cleared and the bar hidden even if the delete later fails.
                    TOIData.getInstance().getSubFragment().cancelLongClick();
                    rl_bottom_sendbox.setVisibility(View.GONE);
                }
            }
        });
        TOILog.d("isConnection = " + isConnection());
    }

    /**
     * Fetches the profile at index 0 of the shared list and, 2000 ms after a successful response,
     * replaces that entry and redraws the main fragment. The list must not be empty, since get(0)
     * is read both when the request is built and when the entry is set.
     */
    public void reloadMainProfile() {
        mToiHttpsProfile = new TOIHttpsProfile(MainActivity.this);
        mToiHttpsProfile.requestProfileGet(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean isSuccess, TOIHttpResult result) {
                if (isSuccess) {
                    final UserProfiles mUserProfiles = new Gson().fromJson(result.getData().toString(), UserProfiles.class);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The parsed profile is captured as final so the delayed task can
                            // write it; set(0, ...) keeps the other profiles in place.
                            TOIData.getInstance().getProfileList().set(0, mUserProfiles);
                            TOIData.getInstance().getMainFragment().reloadPage(true);
                        }
                    }, 2000);
                } else {
                    showMessageNetWork(result);
                }
            }
        });
    }

    /**
     * Replaces the whole shared profile list with the server's array, clearing and refilling the
     * same list object rather than assigning a new one. A null or empty array leaves the existing
     * profiles untouched, and the main page is redrawn only when the list changed.
     */
    public void reloadAllProfile() {
        mToiHttpsProfile = new TOIHttpsProfile(MainActivity.this);
        mToiHttpsProfile.requestProfileList(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean isSuccess, TOIHttpResult result) {
                if (isSuccess) {
                    final UserProfiles[] mUserProfiles = new Gson().fromJson(result.getData().toString(), UserProfiles[].class);
                    if (mUserProfiles != null && mUserProfiles.length > 0) {
                        TOIData.getInstance().getProfileList().clear();
                        TOIData.getInstance().getProfileList().addAll(Arrays.asList(mUserProfiles));
                        TOIData.getInstance().getMainFragment().reloadPage(true);
                    }
                } else {
                    showMessageNetWork(result);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All the work here runs only when TOIData's reload flag is set. The flag is cleared at
        // once, so later resumes skip the fetch until the flag is set again.
        if (TOIData.getInstance().isDataReload()) {
            TOIData.getInstance().setChartAnimation(true);
            TOIData.getInstance().setDataReload(false);
            showProgress(false);

            // Stores the device's current time-zone ID in the shared data before any weight
            // requests are sent.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            TOIData.getInstance().setTimeZone(timeZone.getID());

            // Installs a fresh empty list that the weekly page callbacks below append to in
            // arrival order.
            ArrayList<WeightData> mWeightDatas = new ArrayList<WeightData>();
            TOIData.getInstance().setWeekWeightData(mWeightDatas);

            // With no profiles, no request is made.
            if (TOIData.getInstance().getProfileList().size() > 0) {
                mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
                // This history request and the weekly request below are issued one after the
                // other, and their callbacks are independent of each other.
                mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                    @Override
                    public void onResult(boolean isSuccess, TOIHttpResult result) {
                        if (isSuccess) {
                            WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                            TOIData.getInstance().setHistoryData(data);
                            TOILog.d("onResult = " + new Gson().toJson(data));
                            // The pager adapter is created only once. Later reloads reuse it,
                            // redraw its pages and reset the pager to the first page.
                            if (mAdapter == null) {
                                mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                                mViewPager.setAdapter(mAdapter);
                            } else {
                                reloadMainProfile();
                                TOIData.getInstance().getSubFragment().reInit();
                            }
                            // After each successful history load, on both the first-time and the
                            // reuse path, the pager returns to the main page.
                            mViewPager.setCurrentItem(0);
                        } else {
                            showMessageNetWork(result);
                        }
                    }
                });
                mToiHttpsWeight.requestWeightListDaily(TOIData.getInstance().getProfileList().get(0).id, "week", "0", new TOIHttpsInterface() {
                    @Override
                    public void onResult(boolean isSuccess, TOIHttpResult result) {
                        if (isSuccess) {
                            WeightData mWeightData = new Gson().fromJson(result.getData().toString(), WeightData.class);
                            TOILog.d("mWeightData = " + new Gson().toJson(mWeightData));
                            // Page 0 is appended before the first/last flags are checked, so the
                            // weekly list holds it even when no further pages follow.
                            TOIData.getInstance().getWeekWeightData().add(mWeightData);

                            // More pages are requested only when this response is the first page
                            // and not also the last. For example, first=true and last=false starts
                            // the chain at "1"; a single-page result (first and last both true)
                            // dismisses the progress bar immediately.
                            if (mWeightData.first && !mWeightData.last) {
                                addWeekWeight("1");
                            } else {
                                TOILog.d("dismissProgress 호출");
                                dismissProgress();
                            }
                        } else {
                            showMessageNetWork(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests one weekly page, appends it and calls itself from its own callback with the next
     * page number, so pages are fetched strictly one after another. The chain stops when the
     * server marks a page as last or when the page number reaches MAX_CALL; then the progress bar
     * is dismissed. A failed page shows the network message and ends the chain.
     */
    private void addWeekWeight(final String page) {
        mToiHttpsWeight.requestWeightListDaily(TOIData.getInstance().getProfileList().get(0).id, "week", page, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean isSuccess, TOIHttpResult result) {
                if (isSuccess) {
                    WeightData mWeightData = new Gson().fromJson(result.getData().toString(), WeightData.class);
                    TOIData.getInstance().getWeekWeightData().add(mWeightData);
                    // The page travels as a string for the request, so it is parsed here to
                    // compare it and increment it; the value always comes from this class as a
                    // decimal number.
                    int mPage = Integer.parseInt(page);
                    if (mPage < MAX_CALL && !mWeightData.last) {
                        mPage++;
                        addWeekWeight(Integer.toString(mPage));
                    } else {
                        TOILog.d("dismissProgress 호출");
                        dismissProgress();
                    }
                } else {
                    showMessageNetWork(result);
                }
            }
        });
    }

    @Override
    public void onStatusBarListener(int value) {
        TOILog.d("value = " + value);
        if (mViewPagerSelectPage == 0) {
            setStatusBarColor(value);
        } else {
            setStatusBarColor(R.color.c_1c1c1e);
        }
        nowColor = value;
    }

    @Override
    public void LongClickCheckListener(boolean isCheck) {
        if (isCheck) {
            rl_bottom_sendbox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void PagerAdapterListener(float value, String selectDay, int position) {
        Log.d("PagerAdapterListener", "value = " + value + " selectDay= " + selectDay);
        TOIData.getInstance().getSubFragment().setTextweight(value, selectDay, position);
    }

    /**
     * Switches the send and delete labels between two colour pairs, depending on whether any item
     * is checked.
     */
    public void changeSendBox(boolean isCheck) {
        if (isCheck) {
            tv_send.setTextColor(getColor(R.color.font_326eff));
            tv_delete.setTextColor(getColor(R.color.font_ff1010));
        } else {
            tv_send.setTextColor(getColor(R.color.font_2350a9));
            tv_delete.setTextColor(getColor(R.color.font_961e1e));
        }
    }

    /**
     * Builds the profile picker over the checked weights. A null selection opens no dialog. On the
     * positive button, the checked items are read again, and their comma-joined, URL-encoded ids,
     * the selected profile id and the weights as JSON are sent as a modify request. Success then
     * re-fetches the history and the main profile the same way delete does.
     */
    public void sendData() {
        final ArrayList<Weight> checkedWeight = TOIData.getInstance().getSubFragment().getCheckedItem();
        if (checkedWeight != null) {
            mSendProfileListAdapter = new SendProfileListAdapter(getBaseContext(), R.layout.layout_history_send_list, checkedWeight);
            mDialog = new TOIPopUpDialog(this, TOIPopUpDialog.MAINVIEW);
            mDialog.setTitle(getString(R.string.send_Choose_profile_send));
            mDialog.setAdapter(mSendProfileListAdapter);
            mDialog.setOnItemSelectedListener(new TOIPopUpDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int whichButton, String itemValues) {
                    TOILog.d("onItemSelected position = " + whichButton);
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        // Read again here instead of reusing checkedWeight, so the request uses
                        // the selection as it stands when the button is pressed.
                        ArrayList<Weight> weights = TOIData.getInstance().getSubFragment().getCheckedItem();
                        if (weights !=null) {
                            StringBuffer joinedIds = new StringBuffer();
                            for (int i = 0; i < weights.size(); i++) {
                                TOILog.d("아이템 - " + new Gson().toJson(weights.get(i)));
                                if (i != 0) {
                                    joinedIds.append("," + weights.get(i).id);
                                } else {
                                    joinedIds.append(weights.get(i).id);
                                }
                            }
                            TOILog.d("보낼 아이디들 = " + joinedIds.toString());
                            String Weightsjson = new Gson().toJson(weights);
                            String id = "";
                            try {
                                id = URLEncoder.encode(joinedIds.toString(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                TOILog.d(e.toString());
                            }
                            // The target profile comes from the dialog's current choice at the
                            // moment the positive button is handled.
                            new TOIHttpsWeight(MainActivity.this).requestModifyWeight(id, mDialog.getSelectProfileId(), Weightsjson, new TOIHttpsInterface() {
                                @Override
                                public void onResult(boolean isSuccess, TOIHttpResult result) {
                                    TOILog.d("isSuccess = " + isSuccess);
                                    if (isSuccess) {
                                        Toast.makeText(MainActivity.this, getString(R.string.main_weight_send_successfully),
                                                Toast.LENGTH_SHORT).show();

                                        mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
                                        mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                                            @Override
                                            public void onResult(boolean isSuccess, TOIHttpResult result) {
                                                if (isSuccess) {
                                                    WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                                                    TOIData.getInstance().setHistoryData(data);
                                                    TOIData.getInstance().getSubFragment().reloadHistoryList();
                                                    TOIData.getInstance().getSubFragment().reLoadNowWeight(false);
                                                    reloadMainProfile();
                                                } else {
                                                    showMessageNetWork(result);
                                                }
                                            }
                                        });
                                    } else {
                                        // A failed send shows a fixed failure toast rather than
                                        // the server's network message shown on the other failure
                                        // paths.
                                        Toast.makeText(MainActivity.this, getString(R.string.main_weight_send_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            TOIData.getInstance().getSubFragment().cancelLongClick();
                            rl_bottom_sendbox.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.non_Select), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on the positive path whether or not a selection existed, so the
                        // selection is cleared and the bar hidden in every case after the positive
                        // button.
                        TOIData.getInstance().getSubFragment().cancelLongClick();
                        rl_bottom_sendbox.setVisibility(View.GONE);
                    } else {
                        // Any other button clears the selection and hides the bar without sending.
                        TOIData.getInstance().getSubFragment().cancelLongClick();
                        rl_bottom_sendbox.setVisibility(View.GONE);
                    }
                }
            });

            // The keyboard is hidden before the dialog is shown.
            if (!mDialog.isShowing()) {
                hideKeyBoard();
                mDialog.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TOILog.d("onNewIntent");
        // The extra key must be spelled exactly as shown by whoever starts this activity; a
        // missing extra reads as false and nothing is reloaded.
        appRefresh = intent.getBooleanExtra("APP_RERESH", false);
        if (appRefresh) {
            // Both reloads are started together. The history request uses the profile at index 0
            // of the list as it is when the request is built, so the shared list must not be empty
            // at that point.
            reloadAllProfile();
            mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
            mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean isSuccess, TOIHttpResult result) {
                    if (isSuccess) {
                        WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                        TOILog.d(new Gson().toJson(data));
                        TOIData.getInstance().setHistoryData(data);
                        TOIData.getInstance().getSubFragment().reloadHistoryList();
                        TOIData.getInstance().getSubFragment().reLoadNowWeight(false);
                    } else {
                        showMessageNetWork(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Opens settings for a result; the CLICKSETTING branch of onActivityResult then reloads
     * profile, units and history.
     */
    public void clickSetting(View view) {
        TOILog.d("");
        Intent intent = new Intent(this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, CLICKSETTING);
    }

    /**
     * Passes the main fragment's current background colour so the share screen can match it; no
     * result is awaited.
     */
    public void clickShare(View view) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BackgroundColor", TOIData.getInstance().getMainFragment().getBackgroundColor());
        startActivity(intent);
    }

    /**
     * Opens the detailed history for a result; on RESULT_OK the history and main profile are
     * fetched again.
     */
    public void clickMoreHistory(View view) {
        TOILog.d("");
        Intent intent = new Intent(this, DetailHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, CLICKDETAILHISTORY);
    }


    /**
     * Both branches open the same input screen and differ only in the clickWeight extra (0 for
     * current weight, 1 for target) and the request code. Other view ids do nothing, though the
     * log line still reads profile 0 first.
     */
    public void clickWeight(View view) {
        TOILog.d("TOIData.getInstance().getProfileList().get(0).id = " + TOIData.getInstance().getProfileList().get(0).id);
        if (view.getId() == R.id.rl_setweight) {
            Intent intent = new Intent(this, WeightInputActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("clickWeight", 0);
            intent.putExtra("id", TOIData.getInstance().getProfileList().get(0).id);
            startActivityForResult(intent, CLICKINPUTWEIGHT);
        } else if (view.getId() == R.id.rl_set_target) {
            Intent intent = new Intent(this, WeightInputActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("clickWeight", 1);
            intent.putExtra("id", TOIData.getInstance().getProfileList().get(0).id);
            startActivityForResult(intent, CLICKINPUTTARGETWEIGHT);
        }
    }

    @Override
    public void onBackPressed() {
        TOILog.d("");
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            } else {
                if (rl_bottom_sendbox.getVisibility() == View.VISIBLE) {
                    TOIData.getInstance().getSubFragment().cancelLongClick();
                    rl_bottom_sendbox.setVisibility(View.GONE);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            if (rl_bottom_sendbox.getVisibility() == View.VISIBLE) {
                TOIData.getInstance().getSubFragment().cancelLongClick();
                rl_bottom_sendbox.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOILog.d("requestCode = " + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CLICKSETTING:
                    // The progress indicator is posted so it appears after this callback returns,
                    // while the reloads below are started right away.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    });
                    TOILog.d("");
                    reloadMainProfile();
                    // Units are reset on both fragments before the history list and weight list
                    // are redrawn, so the redrawn values use the units chosen in settings.
                    TOIData.getInstance().getMainFragment().reSetUnit();
                    TOIData.getInstance().getSubFragment().reInit();
                    TOIData.getInstance().getSubFragment().reSetUnit();
                    TOIData.getInstance().getSubFragment().reloadHistoryList();
                    TOIData.getInstance().getSubFragment().reLoadWeightList(true);
                    break;
                case CLICKINPUTWEIGHT:
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast mToast = Toast.makeText(getApplicationContext(), getString(R.string.input_weight_done), Toast.LENGTH_SHORT);
                            // The toast is lifted 30dp above the bottom edge, converted to pixels
                            // for the current density.
                            mToast.setGravity(Gravity.BOTTOM, 0, (int) ViewUtil.convertDpToPixel(30, MainActivity.this));
                            mToast.show();
                        }
                    });
                    mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
                    // After a new weight is entered, the history is fetched again so that the
                    // list, the input field and the current weight all reflect it; then the main
                    // profile is reloaded.
                    mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isSuccess, TOIHttpResult result) {
                            if (isSuccess) {
                                WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                                TOIData.getInstance().setHistoryData(data);
                                TOIData.getInstance().getSubFragment().reloadHistoryList();
                                TOIData.getInstance().getSubFragment().reLoadInputWeight();
                                TOIData.getInstance().getSubFragment().reLoadNowWeight(true);
                                reloadMainProfile();
                            } else {
                                showMessageNetWork(result);
                            }
                        }
                    });

                    break;
                case CLICKINPUTTARGETWEIGHT:
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast mToast = Toast.makeText(getApplicationContext(), getString(R.string.input_targetweight_done), Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.BOTTOM, 0, (int) ViewUtil.convertDpToPixel(30, MainActivity.this));
                            mToast.show();
                        }
                    });
                    // The target-weight branch makes no network request; it only redraws the
                    // sub-fragment's current-weight view.
                    TOIData.getInstance().getSubFragment().reLoadNowWeight(true);

                    break;
                case NEW_PROFILE:
                    // Refetches every profile, because a new one may have been added.
                    reloadAllProfile();
                    break;
                case CLICKDETAILHISTORY:
                    // Like the input branch, but it does not redraw the current weight after the
                    // fetch.
                    mToiHttpsWeight = new TOIHttpsWeight(MainActivity.this);
                    mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isSuccess, TOIHttpResult result) {
                            if (isSuccess) {
                                WeightHistory data = new Gson().fromJson(result.getData().toString(), WeightHistory.class);
                                TOIData.getInstance().setHistoryData(data);
                                TOIData.getInstance().getSubFragment().reloadHistoryList();
                                TOIData.getInstance().getSubFragment().reLoadInputWeight();
                                reloadMainProfile();
                            } else {
                                showMessageNetWork(result);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onLoadingBarDismissListener() {
        TOILog.d("");
        dismissProgress();
    }
}
