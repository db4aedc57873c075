/*
 * Shows one month of weight records for the first profile in TOIData and lets the user pick
 * another month, check records, and delete them or send them to a chosen profile. callData fetches
 * a month keyed by a yyyyMM string, rebuilds the list adapter and keeps the key in mLastCall, so a
 * successful delete or send reloads the same month. The adapter's long-click callback shows the
 * bottom send box. Cancel, delete, send and the back key clear the adapter's selection and hide
 * the box again. The date picker and onDateSet share mCalendar, so the picker reopens on the last
 * chosen month.
 */
package com.mimera.scale.cn.ui.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDatePickerDialog;
import com.mimera.scale.cn.control.TOIPopUpDialog;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.data.WeightHistory;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.main.adapter.HistoryListDetailAdapter;
import com.mimera.scale.cn.ui.main.adapter.SendProfileListAdapter;
import com.mimera.scale.cn.ui.main.view.OnSingleClickListener;
import com.mimera.scale.cn.util.DateUtil;
import com.mimera.scale.cn.util.TOILog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DetailHistoryActivity extends TOIBaseActivity implements HistoryListDetailAdapter.HistoryListAdapterListener{
    private ListView mHistoryList;
    private TextView tv_unit1;
    private TextView tv_unit2;
    private TextView tv_send;
    private TextView tv_delete;
    private TextView tv_cancel;
    private TextView tv_selectdate;
    private TextView tv_nolist;
    private HistoryListDetailAdapter mHistoryListDetailAdapter;
    private LinearLayout rl_bottom_sendbox;
    private boolean mLastItemVisibleFlag;
    private TOIHttpsWeight mToiHttpsWeight;
    private SendProfileListAdapter mSendProfileListAdapter;
    private TOIPopUpDialog mDialog;
    /**
     * yearFormat and monthFormat use Locale.US so the yyyyMM request key is always built from
     * ASCII digits, whatever the device language. monthFormat pads to two digits, so March gives
     * "03".
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.US);
    /**
     * Uses the device locale and is shown only when TOIData reports the en locale; the other
     * supported locales build their label by hand.
     */
    private SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * The month the date picker opens on. It starts at the current time and onDateSet moves it, so
     * the picker reopens on the last month chosen.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The last yyyyMM key passed to callData. Delete and send reload it after a successful
     * request, so the list stays on the same month.
     */
    private String mLastCall;

    @Override
    public void LongClickCheckListener(boolean isCheckedTvSend) {
        if (isCheckedTvSend) {
            rl_bottom_sendbox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_history);
        setStatusBarColor (R.color.c_1c1c1e);
        setTitle(getString(R.string.detail_history));

        mToiHttpsWeight = new TOIHttpsWeight(this);

        rl_bottom_sendbox = findViewById(R.id.rl_bottom_sendbox) ;
        tv_cancel = findViewById(R.id.tv_cancel) ;
        tv_send = findViewById(R.id.tv_send) ;
        tv_delete = findViewById(R.id.tv_delete) ;
        tv_selectdate = findViewById(R.id.tv_selectdate) ;
        tv_nolist = findViewById(R.id.tv_nolist) ;


        // Today's year and month give the first request key, e.g. yearText followed by "03" for
        // March. parseInt drops the leading zero for the label, so the label reads 3.
        Calendar calendar = DateUtil.getStartOfTodayCalender();
        String yearText = yearFormat.format(calendar.getTime());
        String monthText = monthFormat.format(calendar.getTime());
        String monthYearText = monthYearFormat.format(calendar.getTime());
        callData(yearText + monthText);
        // Only en, ko, ja, Hans and Hant get a label; any other locale value leaves tv_selectdate
        // unchanged.
        if (TOIData.getInstance().getmLocale().equals("en")) {
            tv_selectdate.setText(monthYearText);
        } else if (TOIData.getInstance().getmLocale().equals("ko")) {
            tv_selectdate.setText(yearText+"년 "+Integer.parseInt(monthText)+"월");
        } else if (TOIData.getInstance().getmLocale().equals("ja")) {
            tv_selectdate.setText(yearText+"年 "+Integer.parseInt(monthText)+"月");
        }else if (TOIData.getInstance().getmLocale().equals("Hans") || TOIData.getInstance().getmLocale().equals("Hant")) {
            tv_selectdate.setText(yearText+"年 "+Integer.parseInt(monthText)+"月");
        }

        tv_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clears the checked rows in the adapter and hides the box; the list stays on the
                // same month.
                mHistoryListDetailAdapter.cancelSelect();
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
                // The ids of all checked rows are joined with commas, e.g. ids 12, 15 and 20
                // become "12,15,20". The string is then URL-encoded, so the commas travel as %2C.
                // Nothing happens when no row is checked.
                ArrayList<Weight> arData = mHistoryListDetailAdapter.getcheckedItem();
                if(arData.size() > 0) {
                    StringBuffer sbuffer = new StringBuffer();
                    for(int i = 0; i < arData.size(); i++) {
                        TOILog.d("아이템 - " + new Gson().toJson(arData.get(i)));
                        if(i != 0) {
                            sbuffer.append(","+ arData.get(i).id);
                        }else {
                            sbuffer.append(arData.get(i).id);
                        }
                    }
                    TOILog.d("아이템 - " + sbuffer.toString());
                    String sendData = "";
                    try {
                        sendData = URLEncoder.encode(sbuffer.toString(), "UTF-8");
                    }catch (UnsupportedEncodingException e) {
                        TOILog.d(e.toString()) ;
                    }

                    // The request runs asynchronously. On success it reloads the current month and
                    // sets RESULT_OK as the activity result; on failure the base class shows the
                    // network error.
                    new TOIHttpsWeight(DetailHistoryActivity.this).requestDeleteWeight(sendData, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isSuccess, TOIHttpResult toiHttpResult) {
                            TOILog.d("isSuccess = "+isSuccess);
                            if (isSuccess) {
                                Toast.makeText( DetailHistoryActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show() ;
                                callData(mLastCall);
                                DetailHistoryActivity.this.setResult( RESULT_OK );
                            } else {
                                showMessageNetWork(toiHttpResult) ;
                            }
                        }
                    });
                    // These run right after the request is sent, not in its callback, so the
                    // selection and the box are cleared even if the delete fails.
                    TOIData.getInstance().getSubFragment().cancelLongClick();
                    mHistoryListDetailAdapter.cancelSelect();
                    rl_bottom_sendbox.setVisibility(View.GONE);
                }
            }
        });

        mHistoryList = findViewById(R.id.lv_history);

        mHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                mLastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisibleFlag) {
                }
            }
        });


    }

    /**
     * Fetches one month of records for the first profile in TOIData's profile list; sendDate is a
     * yyyyMM string. It is stored in mLastCall before the request, so later reloads reuse it.
     */
    private void callData(final String sendDate) {
        TOILog.d("yearMonth = " + sendDate);
        mLastCall = sendDate;
        mToiHttpsWeight.requestWeightList(TOIData.getInstance().getProfileList().get(0).id, sendDate, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean isSuccess, TOIHttpResult toiHttpResult) {
                if (isSuccess) {
                    Gson gson = new Gson();
                    // The response data is parsed into WeightHistory, and its content list decides
                    // the view. A non-empty list gets a fresh adapter; an empty one hides the list
                    // and shows tv_nolist. A failed request changes nothing on screen.
                    WeightHistory history = gson.fromJson(toiHttpResult.getData().toString(), WeightHistory.class);

                    ArrayList<Weight> arItem = history.content;
                    TOILog.d("arItem = " + arItem.size());
                    TOILog.d("arItem = " + gson.toJson(arItem));
                    if (arItem.size() != 0) {
                        // A new adapter replaces the old one on each non-empty load.
                        mHistoryListDetailAdapter = new HistoryListDetailAdapter(DetailHistoryActivity.this, R.layout.layout_history_list, arItem, true);
                        mHistoryListDetailAdapter.notifyDataSetChanged();
                        mHistoryList.setAdapter(mHistoryListDetailAdapter);
                        tv_nolist.setVisibility(View.GONE);
                        mHistoryList.setVisibility(View.VISIBLE);
                    }else {
                        tv_nolist.setVisibility(View.VISIBLE);
                        mHistoryList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private TOIDatePickerDialog mMyDatePickerDialog;
    /**
     * Opens a new year/month picker each time. It is seeded with mCalendar and reports back
     * through listener.
     */
    public void clickDatePicker(android.view.View view) {
        TOILog.d("clickDatePicker");
        mMyDatePickerDialog = new TOIDatePickerDialog();
        mMyDatePickerDialog.setListener(DetailHistoryActivity.this, listener);
        mMyDatePickerDialog.setCalendar(mCalendar);
        mMyDatePickerDialog.show(getSupportFragmentManager(), "YearMonthPickerTest");
    }

    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // If parsing fails, date keeps the current time, so the en label would show the
            // current month instead of the picked one.
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
            try {
                // This handler treats monthOfYear as 1-based. It is appended to the year for
                // parsing, printed as it is in the ko, ja and Chinese labels, and reduced by one
                // for Calendar.MONTH.
                date = formatter.parse(String.valueOf(year) + monthOfYear);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String getDate = monthYearFormat.format(date);
            if (TOIData.getInstance().getmLocale().equals("en")) {
                tv_selectdate.setText(getDate);
            } else if (TOIData.getInstance().getmLocale().equals("ko")) {
                tv_selectdate.setText(year + "년 " + monthOfYear + "월");
            } else if (TOIData.getInstance().getmLocale().equals("ja")) {
                tv_selectdate.setText(year + "年 " + monthOfYear + "月");
            }else if (TOIData.getInstance().getmLocale().equals("Hans") || TOIData.getInstance().getmLocale().equals("Hant")) {
                tv_selectdate.setText(year + "年 " + monthOfYear + "月");
            }

            // Updating mCalendar makes the next picker open on this month. Calendar.MONTH is
            // zero-based, so a picked month of 3 is stored as 2, and monthFormat turns it back
            // into "03" for the key.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear - 1);
            String yearText = yearFormat.format(mCalendar.getTime());
            String monthText = monthFormat.format(mCalendar.getTime());
            String sendDate = yearText+monthText;
            callData(sendDate);
        }
    };

    /**
     * Does nothing when no row is checked. Otherwise it opens a popup built from the checked
     * records and sends them once the user confirms with OK.
     */
    public void sendData(){
        ArrayList<Weight> arData = mHistoryListDetailAdapter.getcheckedItem();
        if(arData.size() > 0) {
            mSendProfileListAdapter = new SendProfileListAdapter(getBaseContext(), R.layout.layout_history_send_list, arData) ;
            mDialog = new TOIPopUpDialog(this, TOIPopUpDialog.MAINVIEW) ;
            mDialog.setTitle(getString(R.string.send_Choose_profile_send));
            mDialog.setAdapter(mSendProfileListAdapter) ;

            mDialog.setOnItemSelectedListener(new TOIPopUpDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int type, String profileID) {
                    TOILog.d("onItemSelected position = "+type);
                    // Any type other than OK only clears the selection. Only OK sends the checked
                    // records.
                    if (type != TOIPopUpDialog.OK) {
                        mHistoryListDetailAdapter.cancelSelect();
                    } else {
                        // The checked rows are read again here, at the moment the user confirms,
                        // rather than reused from the outer list.
                        ArrayList<Weight> arData = mHistoryListDetailAdapter.getcheckedItem();
                        if(arData != null) {
                            StringBuffer sbuffer = new StringBuffer();
                            for(int i = 0; i < arData.size(); i++) {
                                TOILog.d("아이템 - " + new Gson().toJson(arData.get(i)));
                                if(i != 0) {
                                    sbuffer.append(","+ arData.get(i).id);
                                }else {
                                    sbuffer.append(arData.get(i).id);
                                }
                            }
                            TOILog.d("보낼 아이디들 = " + sbuffer.toString());

                            Gson gson = new Gson();
                            // The request carries the records twice: as a JSON array in the body
                            // and as the URL-encoded, comma-joined id list. The target profile id
                            // comes from the dialog, not from the profileID argument.
                            String reqBodyJson = gson.toJson(arData);

                            String sendData = "";
                            try {
                                sendData = URLEncoder.encode(sbuffer.toString(), "UTF-8");
                            }catch (UnsupportedEncodingException e) {
                                TOILog.d(e.toString()) ;
                            }

                            // On success it reloads the current month and sets RESULT_OK. On
                            // failure it only shows a toast, unlike delete, which uses
                            // showMessageNetWork.
                            new TOIHttpsWeight(DetailHistoryActivity.this).requestModifyWeight(sendData, mDialog.getSelectProfileId(), reqBodyJson, new TOIHttpsInterface() {
                                @Override
                                public void onResult(boolean isSuccess, TOIHttpResult toiHttpResult) {
                                    TOILog.d("isSuccess = "+isSuccess);
                                    if (isSuccess) {
                                        Toast.makeText(DetailHistoryActivity.this, getString(R.string.main_weight_send_successfully), Toast.LENGTH_SHORT).show();
                                        callData(mLastCall);
                                        DetailHistoryActivity.this.setResult( RESULT_OK );
                                    } else {
                                        Toast.makeText(DetailHistoryActivity.this, getString(R.string.main_weight_send_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            TOIData.getInstance().getSubFragment().cancelLongClick();
                            rl_bottom_sendbox.setVisibility(View.GONE);
                        } else {
                            Toast.makeText( DetailHistoryActivity.this, getString(R.string.non_Select), Toast.LENGTH_SHORT).show() ;
                        }
                        // Whether or not a request was sent, confirming clears the long-click mode
                        // in the sub fragment, the adapter's selection and the send box.
                        TOIData.getInstance().getSubFragment().cancelLongClick();
                        rl_bottom_sendbox.setVisibility(View.GONE);
                        mHistoryListDetailAdapter.cancelSelect();
                    }

                    // Hides the box for every dialog outcome, OK or not.
                    rl_bottom_sendbox.setVisibility(View.GONE);
                }
            });

            if(!mDialog.isShowing()){
                //키보드가 먼저 열려있으면  먼저 줄여줘야함
                hideKeyBoard();
                mDialog.show();
            }
        }
    }

    /**
     * Swaps the send and delete text between two colour pairs, one for enabled and one for
     * disabled. It changes only the colours, not whether the buttons respond to taps.
     */
    public void changeSendBox(boolean isEnable) {
        if (isEnable) {
            tv_send.setTextColor(getColor(R.color.font_326eff));
            tv_delete.setTextColor(getColor(R.color.font_ff1010));
        } else {
            tv_send.setTextColor(getColor(R.color.font_2350a9));
            tv_delete.setTextColor(getColor(R.color.font_961e1e));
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
                    mHistoryListDetailAdapter.cancelSelect();
                    rl_bottom_sendbox.setVisibility(View.GONE);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            if (rl_bottom_sendbox.getVisibility() == View.VISIBLE) {
                mHistoryListDetailAdapter.cancelSelect();
                rl_bottom_sendbox.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }
}
