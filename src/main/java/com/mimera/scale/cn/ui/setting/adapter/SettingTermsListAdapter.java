/*
 * Shows terms and provisions as a list of titles, one row per Provision in the list given to the
 * constructor. getView reuses or inflates the row, hides the unit text that the row layout
 * carries, sets the title, and hides the divider only on the last row.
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
import com.mimera.scale.cn.data.Provision;

import java.util.ArrayList;

public class SettingTermsListAdapter extends BaseAdapter {

    private ViewHolder mHolder;

    class ViewHolder {
        public TextView textView;
        public TextView tv_unit;
        public ImageView iv_img;
        public View v_line;
        public LinearLayout ll_text;
    }

    private Context mContext;

    private ArrayList<Provision> mData;

    private int mResId;

    private LayoutInflater inflater;

    public SettingTermsListAdapter(Context mContext, int mResId, ArrayList<Provision> mData) {
        this.mResId = mResId;
        // The list is kept by reference, so the row count and titles follow that list each time
        // the list view re-queries.
        this.mData = mData;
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

        // Looked up again for new and recycled rows alike; the holder only passes references
        // through the view's tag.
        mHolder.textView = convertview.findViewById(R.id.tv_text1);
        mHolder.tv_unit = convertview.findViewById(R.id.tv_unit);
        mHolder.iv_img = convertview.findViewById(R.id.iv_img);
        mHolder.v_line = convertview.findViewById(R.id.v_line);

        Provision provision = mData.get(position);
        // Hidden on every row, since provision rows carry no unit value.
        mHolder.tv_unit.setVisibility(View.GONE);
        mHolder.textView.setText(provision.title);

        // With four provisions, rows 0 to 2 show the divider and row 3 hides it; both branches are
        // needed because recycled rows keep their old visibility.
        if (position == mData.size() - 1) {
            mHolder.v_line.setVisibility(View.GONE);
        }
        else {
            mHolder.v_line.setVisibility(View.VISIBLE);
        }

        return convertview;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

}
