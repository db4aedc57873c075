/*
 * Shows the software contract by loading a fixed remote web page into the WebView of the terms
 * layout.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.NoticeData;
import com.mimera.scale.cn.ui.TOIBaseActivity;

import java.util.ArrayList;

public class SoftwareActivity extends TOIBaseActivity {
    private ListView mListView;
    private ArrayList<NoticeData> mNoticeList;
    public WebView wv_contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_detail);

        setTitle(getString(R.string.software_contract));
        setStatusBarColor(R.color.c_white);

        wv_contract = findViewById(R.id.wv_contract);

        // loadUrl fetches the page over the network each time the activity is created.
        wv_contract.loadUrl("http://static-cn.appvendor.example/toi/osa/android/scale.html");
    }
}
