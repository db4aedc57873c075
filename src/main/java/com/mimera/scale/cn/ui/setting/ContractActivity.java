/*
 * Shows a fixed web page in a WebView under the contract title with a white status bar; the page
 * address is hard-coded, not taken from the intent.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.ui.TOIBaseActivity;

public class ContractActivity extends TOIBaseActivity {
    WebView wv_contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_detail);
        setTitle(getString(R.string.contract_title));
        setStatusBarColor(R.color.c_white);

        wv_contract = findViewById(R.id.wv_contract);

        wv_contract.loadUrl("https://www.google.com");
    }
}
