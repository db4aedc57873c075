/*
 * Shows a list of arbitrary objects as rows inflated from the layout id given to the constructor,
 * with each item's toString() in the row's text view. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.mimera.scale.cn.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;

import java.util.ArrayList;

public class BaseListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Static, so every instance of this adapter reads the list passed to the most recent
     * constructor call.
     */
    private static ArrayList<Object> mData;
    private int mResId;
    private ViewHolder holder;

    public BaseListAdapter(Context context, int resId, ArrayList<Object> data) {
        mResId = resId;
        mData = data;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is no row to recycle, so a new one is inflated with attachToRoot
        // false, because the ListView attaches it itself. Otherwise the holder saved in the tag is
        // reused.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(mResId, parent, false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView = view.findViewById(R.id.tv_text1);

        holder.textView.setText(mData.get(position).toString());

        return view;
    }

    class ViewHolder {
        public LinearLayout ll_text;
        public TextView textView;
    }

}
