/*
 * Shows a paged list of notices. onCreate requests page 0 with fifteen items, parses the reply
 * with Gson into NoticeData and gives that object to the list adapter. Stopping a scroll at the
 * end of the list calls addList, which fetches the next page and appends its notices into the same
 * NoticeData, so notifyDataSetChanged shows them. Tapping a row opens NoticeDetailActivity with
 * that notice. pageIndex, mLoading and the last flag of the reply keep requests one at a time and
 * end them after the final page.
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
import com.mimera.scale.cn.ui.setting.adapter.NoticeListAdapter;
import com.mimera.scale.cn.util.TOILog;

public class NoticeActivity extends TOIBaseActivity {
    private ListView mListView;
    private NoticeData mNoticeList;
    private TOIHttpsNoticeHelp mRequest;
    /**
     * Set by onScroll whenever the last row is on screen, and read once scrolling stops.
     */
    private boolean mLastItemVisibleFlag;
    /**
     * True while a further page is requested, so that no second request runs beside it.
     */
    private boolean mLoading;
    private NoticeListAdapter mAdapter;
    /**
     * Page size sent with every request, beside the page number held in pageIndex.
     */
    private final int listSize = 15;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        setTitle(getString(R.string.notice));
        setStatusBarColor(R.color.c_white);

        mRequest = new TOIHttpsNoticeHelp(NoticeActivity.this);
        mRequest.getNoticeList(Integer.toString(pageIndex),Integer.toString(listSize), new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                if (!ret) {
                    showMessageNetWork(res);
                } else {
                    // The adapter keeps this object, so pages appended to its content list later
                    // show up without building a new adapter.
                    mNoticeList = (new Gson()).fromJson(res.getData().toString(), NoticeData.class);
                    TOILog.d("mNoticeList  SIZE = " + mNoticeList.content.size());
                    mAdapter = new NoticeListAdapter(NoticeActivity.this, R.layout.layout_help_list, mNoticeList);
                    mListView.setAdapter(mAdapter);
                }
            }
        });

        mListView = findViewById(R.id.lv_notice);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                String result = ((TextView) view.findViewById(R.id.tv_text1)).getText().toString();
                TOILog.d("result is " + result);
                Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                // The row position is used as a direct index into mNoticeList.content.
                intent.putExtra("notice_data", mNoticeList.content.get(position));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 10 to 14 visible out of 15 gives 10 + 5 >= 15, so the flag becomes
                // true. An empty list always keeps it false.
                mLastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops at the end of the list
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisibleFlag){
                    // last is copied from each new reply, so no further request is sent once the
                    // final page has arrived.
                    if (!mNoticeList.last && !mLoading) {
                        showProgress(false);
                        // pageIndex is raised before the request is sent, so addList asks for the
                        // next page, such as 0 to 1; a failed request steps it back.
                        mLoading = true;
                        pageIndex ++;
                        addList();
                    }
                }
            }
        });
    }

    /**
     * Requests page pageIndex, appends each notice it returns to mNoticeList.content and copies
     * the reply's last flag. Any result clears mLoading, so a later scroll to the end can load
     * again.
     */
    public void addList()
    {
        mRequest = new TOIHttpsNoticeHelp(NoticeActivity.this);
        mRequest.getNoticeList(Integer.toString(pageIndex),Integer.toString(listSize), new TOIHttpsInterface() {
            @Override
            public void onResult(boolean ret, TOIHttpResult res) {
                mLoading = false;
                if (!ret) {
                    // Undoes the earlier increment, so the next scroll asks for the same page
                    // again.
                    pageIndex --;
                    showMessageNetWork(res);
                } else {
                    NoticeData addNoticeData = (new Gson()).fromJson(res.getData().toString(), NoticeData.class);
                    for(int i =0 ;i<addNoticeData.content.size();i++){
                        mNoticeList.content.add(addNoticeData.content.get(i));
                    }
                    mNoticeList.last = addNoticeData.last;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The progress shown before the request is dismissed after a fixed half second, not when
        // the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 500);
    }
}
