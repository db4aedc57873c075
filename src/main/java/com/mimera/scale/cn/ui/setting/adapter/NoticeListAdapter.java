/*
 * Lists notices by title with a short month/day date, one row per Notice in the NoticeData content
 * list. getView reuses or inflates the row and sets the title. It then parses the notice's
 * dateCreated with an ISO-like pattern, passes the result through DateUtil.convertDate, and prints
 * it as MM/dd. The last row hides its divider. The parse results live in instance fields shared by
 * all rows, so each call resets them before use.
 */
package com.mimera.scale.cn.ui.setting.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Notice;
import com.mimera.scale.cn.data.NoticeData;
import com.mimera.scale.cn.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NoticeListAdapter extends BaseAdapter {

    private ViewHolder mHolder;

    /**
     * Parses timestamps shaped as year-month-day, a literal T, then hours:minutes:seconds, with no
     * zone part, using the device's default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Output pattern is a two-digit month, a slash and a two-digit day; the year and time are
     * dropped.
     */
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd", Locale.getDefault());

    private Date mInputDate;
    private Date mConvertDate;

    class ViewHolder {
        public TextView textView;
        public TextView tv_date;
        public ImageView iv_img;
        public View v_line;
        public LinearLayout ll_text;
    }

    private Context mContext;

    private ArrayList<Notice> mDataList;

    private NoticeData mData;

    private int mResId;

    private LayoutInflater inflater;

    public NoticeListAdapter(Context mContext, int mResId, NoticeData mData) {
        this.mResId = mResId;
        this.mData = mData;
        this.mDataList = mData.content;
        this.mContext = mContext;

        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        if (convertview == null) {
            mHolder = new ViewHolder();
            convertview = inflater.inflate(mResId, viewGroup, false);
            convertview.setTag(mHolder);
        }
        else {
            mHolder = (ViewHolder) convertview.getTag();
        }

        // Lookups run on every call, so the holder only carries references between calls.
        mHolder.textView = convertview.findViewById(R.id.tv_text1);
        mHolder.tv_date = convertview.findViewById(R.id.tv_date);
        mHolder.iv_img = convertview.findViewById(R.id.iv_img);
        mHolder.v_line = convertview.findViewById(R.id.v_line);

        Notice item = mDataList.get(position);

        mHolder.textView.setText(item.title);

        // A missing or unparsable date leaves mConvertDate null, and this row's date empty.
        mConvertDate = null;
        try {
            if (item.dateCreated != null) {
                mInputDate = dateFormat.parse(item.dateCreated);
                mConvertDate = DateUtil.convertDate(mInputDate);
            }
        }
        catch (ParseException e) {

        }
        // An empty string is written rather than skipping setText, so a recycled row never keeps
        // the previous notice's date.
        String strDate = mConvertDate == null ? "" : dateFormat1.format(mConvertDate);

        mHolder.tv_date.setText(strDate);

        // Visibility is set on both branches because a recycled row keeps the state from its
        // previous position; only the final row drops the divider.
        if (position == mDataList.size() - 1) {
            mHolder.v_line.setVisibility(View.GONE);
        }
        else {
            mHolder.v_line.setVisibility(View.VISIBLE);
        }

        return convertview;
    }

    @Override
    public int getCount() {
        // An empty content list yields zero rows.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

}
