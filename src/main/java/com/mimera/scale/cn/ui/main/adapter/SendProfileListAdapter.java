/*
 * A read-only list adapter in which each row shows one record's measure time and its weight with
 * the current unit. Every row but the last shows a divider. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.mimera.scale.cn.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.util.DateUtil;
import com.mimera.scale.cn.util.UnitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The records about to be sent to another profile, shown in the profile chooser.
 */
public class SendProfileListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Weight> mWeightList;
    private int mResId;
    /**
     * Reassigned on every getView call; it only carries the current row's holder.
     */
    private ViewHolder mHolder;

    /**
     * Parses the stored measure time; the display format below prints it with the locale's AM/PM
     * marker and a 12-hour clock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy.M.d  a h:mm", Locale.getDefault());

    public SendProfileListAdapter(Context context, int resId, ArrayList<Weight> data) {
        mResId = resId;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mWeightList = data;
    }

    @Override
    public int getCount() {
        return mWeightList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWeightList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, so ids follow list order rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(mResId, parent, false);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // Views are looked up on each call, recycled rows included, before the holder's fields are
        // used.
        mHolder.mDate = view.findViewById(R.id.tv_date);
        mHolder.mWeight = view.findViewById(R.id.tv_weight);
        mHolder.mLine = view.findViewById(R.id.v_line);

        Weight item = mWeightList.get(position);

        // Stays empty when there is no time or it cannot be parsed, and the row still shows its
        // weight.
        String strDate = "";
        try {
            if (item.measureDateTime != null) {
                // The parsed time passes through DateUtil.convertDate before it is formatted.
                strDate = displayFormat.format(DateUtil.convertDate(dateFormat.parse(item.measureDateTime)));
            }
        } catch (ParseException e) {
        }
        mHolder.mDate.setText(strDate);
        mHolder.mWeight.setText(UnitUtil.convertWeight(mContext, item.weight) + " " + TOIData.getInstance().WeightUnit);

        // The last row hides its divider.
        if (position == (mWeightList.size() - 1)) {
            mHolder.mLine.setVisibility(View.GONE);
        } else {
            mHolder.mLine.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        public TextView mDate;
        public TextView mWeight;
        public View mLine;
    }
}
