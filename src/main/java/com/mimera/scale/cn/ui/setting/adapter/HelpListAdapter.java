/*
 * Shows help topics as a plain list of titles, one row per Notice in the content list of the
 * NoticeData given to the constructor. getView reuses or inflates the row layout, sets the title,
 * hides the date view, and hides the divider on the last row only. The other adapter methods read
 * the same list.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HelpListAdapter extends BaseAdapter {

    private ViewHolder mHolder;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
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

    public HelpListAdapter(Context mContext, int mResId, NoticeData mData) {
        this.mResId = mResId;
        this.mData = mData;
        // Keeps the content list reference itself, so the rows follow that list's current size and
        // order whenever the list view asks again.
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

        // Looked up on each call, for new and recycled rows alike, so the holder only ferries the
        // row's references through its tag.
        mHolder.textView = convertview.findViewById(R.id.tv_text1);
        mHolder.tv_date = convertview.findViewById(R.id.tv_date);
        mHolder.iv_img = convertview.findViewById(R.id.iv_img);
        mHolder.v_line = convertview.findViewById(R.id.v_line);

        Notice item = mDataList.get(position);

        mHolder.textView.setText(item.title);

        // The date view is always hidden here, so help rows never show a date even though the
        // layout has one.
        mHolder.tv_date.setVisibility(View.GONE);

        // Only the last row loses its divider; with three topics, rows 0 and 1 keep it and row 2
        // hides it. Visibility is set in both branches because recycled rows keep whatever the
        // previous position left.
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
