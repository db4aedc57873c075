/*
 * Shows a page whose title and HTML arrive as intent extras. The HTML is loaded into the WebView
 * only when the "manual" extra is false or missing. Otherwise the view is left empty.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

public class WebViewActivity extends TOIBaseActivity {
    public static int TERMS_VALUE1 = 1;
    public static int TERMS_VALUE2 = 2;
    public static int NOTICE_VALUE = 3;
    public static int HELP_VALUE = 4;
    public WebView wv_contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_detail);

        String html = getIntent().getStringExtra("html");
        String title = getIntent().getStringExtra("title");
        // Missing extras default to false, so callers that do not send "manual", such as the terms
        // list, get the HTML loaded.
        Boolean isManual = getIntent().getBooleanExtra("manual", false);
        TOILog.d("title = " + title);
        TOILog.d("html = " + html);

        // A missing "title" extra gives null here.
        setTitle(title);

        wv_contract = findViewById(R.id.wv_contract);
        if (isManual == false)  { // 메뉴얼이 아니면!
            // Takes the HTML string directly, as text; a null extra from the caller reaches this
            // call unchanged.
            wv_contract.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
