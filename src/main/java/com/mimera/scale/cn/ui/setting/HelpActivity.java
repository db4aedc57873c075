/*
 * Shows the help list in pages of 15 entries. Page 0 is fetched in onCreate, and an adapter is
 * built on the returned NoticeData. When the list comes to rest with its end in view, the next
 * page is fetched and its entries are appended to mNoticeList.content before the adapter is
 * notified. Further fetches stop once a page reports last, and mLoading allows only one fetch at a
 * time. Tapping an entry opens HelpDetailActivity with that entry.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.NoticeData;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsNoticeHelp;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.setting.adapter.HelpListAdapter;
import com.mimera.scale.cn.util.TOILog;

public class HelpActivity extends TOIBaseActivity {

    private ListView mListView;
    private HelpListAdapter mAdapter;
    private TOIHttpsNoticeHelp mRequest;
    private NoticeData mNoticeList;
    private boolean mLastItemVisibleFlag;
    private final int listSize = 15;
    private int pageIndex = 0;
    /**
     * True while a further page is requested, so that no second request runs beside it.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle(getResources().getString(R.string.setting_help));
        setStatusBarColor(R.color.c_white);
        mRequest = new TOIHttpsNoticeHelp(this);
        // The callback sets the adapter on mListView, which is assigned further down in this
        // method.
        mRequest.getHelpList(Integer.toString(pageIndex), Integer.toString(listSize), new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult data) {
                if(result){
                    mNoticeList = new Gson().fromJson(data.getData().toString(), NoticeData.class);
                    mAdapter = new HelpListAdapter(HelpActivity.this, R.layout.layout_notice_list, mNoticeList);
                    mListView.setAdapter(mAdapter);
                } else {
                    showMessageNetWork(data);
                }
            }
        });

        mListView = findViewById(R.id.lv_notice);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = ((TextView) view.findViewById(R.id.tv_text1)).getText().toString();
                TOILog.d("result is " + item);
                Intent detail = new Intent(HelpActivity.this, HelpDetailActivity.class);
                detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The tapped position is used directly as an index into mNoticeList.content.
                detail.putExtra("help_data", mNoticeList.content.get(position));
                startActivity(detail);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end counts as visible when the rows shown reach the total. For example,
                // first row 5 with 10 rows shown out of 15 gives 5 + 10 >= 15. An empty list never
                // counts.
                mLastItemVisibleFlag = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fetch starts only when scrolling stops, the end is in view, the last page has
                // not arrived and no fetch is running.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if(mLastItemVisibleFlag) {
                        if(!mNoticeList.last && !mLoading) {
                            showProgress(false);
                            // The page number goes up before the request is sent; a failed request
                            // steps it back.
                            mLoading = true;
                            pageIndex++;
                            addList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches page pageIndex and appends it to the entries already loaded. It also keeps the last
     * flag from the new page.
     */
    public void addList() {
        mRequest = new TOIHttpsNoticeHelp(this);
        mRequest.getHelpList(Integer.toString(pageIndex), Integer.toString(listSize), new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult data) {
                // Cleared on success and failure alike, so a later scroll can start a new fetch.
                mLoading = false;
                if(result){
                    NoticeData tempList = new Gson().fromJson(data.getData().toString(), NoticeData.class);
                    // Entries are added to the same mNoticeList the adapter was built from, and
                    // then the adapter is notified.
                    for (int i = 0; i < tempList.content.size(); i++){
                        mNoticeList.content.add(tempList.content.get(i));
                    }
                    mNoticeList.last = tempList.last;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The page number is stepped back so that the next scroll asks for the same
                    // page again.
                    pageIndex--;
                    showMessageNetWork(data);
                }
            }
        });

        // The progress indicator is dismissed after 500 ms, whether or not the response has
        // arrived.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dismissProgress();
            }
        }, 500);
    }
}
