/*
 * Shows one help entry that the caller passes as the Serializable extra "help_data". The title and
 * creation date are shown as text and the HTML body in a WebView, and the image view is hidden.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Notice;
import com.mimera.scale.cn.ui.TOIBaseActivity;

public class HelpDetailActivity extends TOIBaseActivity {

    private Notice mNotice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        setTitle(getResources().getString(R.string.setting_help));
        setStatusBarColor(R.color.c_white);
        // HelpActivity puts the tapped list entry under this key.
        mNotice = (Notice)getIntent().getSerializableExtra("help_data");
        TextView title = findViewById(R.id.tv_text1);
        title.setText(mNotice.title);
        TextView date = findViewById(R.id.tv_date);
        date.setText(mNotice.dateCreated);
        WebView web = findViewById(R.id.wv_contract);
        // Takes the HTML inline with no base URL, as text, so '%', '#' and non-ASCII text show as
        // written.
        web.loadDataWithBaseURL(null, mNotice.stringHtml, "text/html", "UTF-8", null);
        ImageView line = findViewById(R.id.iv_img);
        // INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
        line.setVisibility(View.INVISIBLE);
    }
}
