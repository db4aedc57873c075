/*
 * Shows one notice taken from the "notice_data" extra: its title, its creation date cut down to
 * month and day, and its HTML body rendered in a WebView.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Notice;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoticeDetailActivity extends TOIBaseActivity {
    private Notice mNotice;
    /**
     * Reads timestamps with a literal T between the date and a time with seconds. dateFormat1 then
     * keeps only month and day for display.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd", Locale.getDefault());
    private Date mInputDate, mConvertDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);

        setTitle(getString(R.string.notice));
        setStatusBarColor(R.color.c_white);

        mNotice =(Notice) getIntent().getSerializableExtra("notice_data");

        ((TextView) findViewById(R.id.tv_text1)).setText(mNotice.title);

        // A missing or unparsable date leaves mConvertDate null, and the date line empty.
        try {
            if (mNotice.dateCreated != null) {
                mInputDate = dateFormat.parse(mNotice.dateCreated);
                // The parsed date goes through DateUtil.convertDate before it is formatted.
                mConvertDate = DateUtil.convertDate(mInputDate);
            }
        } catch (ParseException e) {
        }

        ((TextView)findViewById(R.id.tv_date)).setText(mConvertDate == null ? "" : dateFormat1.format(mConvertDate));
        ((WebView)findViewById(R.id.wv_contract)).loadDataWithBaseURL(null, mNotice.stringHtml, "text/html", "UTF-8", null);

        // INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
        findViewById(R.id.iv_img).setVisibility(View.INVISIBLE);
    }
}
