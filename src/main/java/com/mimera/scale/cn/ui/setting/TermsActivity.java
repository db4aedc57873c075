/*
 * Shows a list of provisions fetched from the account service and opens the tapped one in
 * WebViewActivity. onCreate starts the provision request and installs the click listener right
 * away. When the request succeeds with a list payload, the callback stores the list in
 * provisionsArray and binds it to the ListView. The click handler reads provisionsArray by row
 * position, so rows and list entries must stay in the same order.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Provision;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.setting.adapter.SettingTermsListAdapter;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

public class TermsActivity extends TOIBaseActivity {
    public static int TERMS_VALUE1 = 1;
    public static int TERMS_VALUE2 = 2;
    public ListView mListView;
    public SettingTermsListAdapter mAdapter;
    /**
     * Null until the request succeeds. The adapter shows this same list, so row position N is
     * entry N here.
     */
    public ArrayList<Provision> provisionsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        setTitle(getString(R.string.provision_title));
        setStatusBarColor(R.color.c_1c1c1e);
        mListView = findViewById(R.id.lv_list);

        TOIHttpsAccount mToiHttpsAccount = new TOIHttpsAccount(this);
        mToiHttpsAccount.requestProvision(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult status) {
                // When result is false nothing is shown and the list stays empty.
                if (result) {
                    // OK
                    // judge data

                    if (status.getData() instanceof ArrayList) {
                        provisionsArray = (ArrayList<Provision>) status.getData();
                        // Logs each title for debugging and does not change the list.
                        for (int i=0; i<provisionsArray.size(); i++) {
                            Provision provision = provisionsArray.get(i);
                            TOILog.d("provision.getTitle() = " + provision.title);
                        }

                        // Built only once the data exists, so no rows, and no clicks, can happen
                        // before provisionsArray is set.
                        mAdapter = new SettingTermsListAdapter(TermsActivity.this, R.layout.layout_setting_list, provisionsArray);
                        mListView.setAdapter(mAdapter);
                    } else {
                        if (status != null) {
                            showMessageNetWork(status);
                        }
                    }
                }
            }
        });

        // 이용약관 연결
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text is only logged. The extras below come from provisionsArray, not
                // from the view.
                String result = ((TextView) view.findViewById(R.id.tv_text1)).getText().toString();
                TOILog.d("result is "+result);
                Intent mIntent = new Intent(TermsActivity.this, WebViewActivity.class);
                // WebViewActivity reads "title" and "html". "manual" is not set, so it defaults to
                // false there and the HTML is loaded.
                mIntent.putExtra("id", provisionsArray.get(position).id);
                mIntent.putExtra("title", provisionsArray.get(position).title);
                mIntent.putExtra("html", provisionsArray.get(position).stringHtml);
                startActivity(mIntent);
            }
        });
    }
}
