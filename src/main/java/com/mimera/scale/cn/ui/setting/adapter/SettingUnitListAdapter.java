/*
 * Drives the unit settings lists in one of three modes chosen by the type passed in. One is a main
 * menu whose rows show the current weight or height unit; the others are a weight or height picker
 * that marks the row matching the current choice. getView reuses or inflates the row, applies the
 * mode's icon and unit text, hides the divider on the last row, and finally writes the row's label
 * from the string array. The current units are read from the TOIData singleton on each bind, so
 * rows show its value at the time they are drawn.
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
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.ui.setting.UnitActivity;

public class SettingUnitListAdapter extends BaseAdapter {

    private ViewHolder mHolder;

    class ViewHolder {
        public TextView textView;
        public TextView tv_unit;
        public ImageView iv_img;
        public View v_line;
        public LinearLayout ll_text;
    }

    private Context mContext;

    private String[] mData;

    private int mResId;

    private LayoutInflater inflater;

    /**
     * Compared against UnitActivity.UNIT_MAIN, UNIT_WEIGHT and UNIT_HEIGHT; any other value skips
     * all mode handling, so only the label and divider are set.
     */
    private int mType;

    public SettingUnitListAdapter(Context mContext, int mResId, String[] mData, int type) {
        this.mResId = mResId;
        this.mData = mData;
        this.mContext = mContext;

        inflater = LayoutInflater.from(this.mContext);
        mType = type;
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

        mHolder.textView = convertview.findViewById(R.id.tv_text1);
        mHolder.tv_unit = convertview.findViewById(R.id.tv_unit);
        mHolder.iv_img = convertview.findViewById(R.id.iv_img);
        mHolder.v_line = convertview.findViewById(R.id.v_line);

        String unit = mData[position];

        // Main mode shows a forward arrow icon; position 0 is taken as the weight row and every
        // other position as the height row.
        if (mType == UnitActivity.UNIT_MAIN) {
            mHolder.iv_img.setBackgroundResource(R.drawable.goto_target_weight);
            if (position == 0) mHolder.tv_unit.setText(TOIData.getInstance().WeightUnit);
            else mHolder.tv_unit.setText(TOIData.getInstance().HeightUnit);
        }
        else if (mType == UnitActivity.UNIT_WEIGHT) {
            // Picker rows hide the unit text and use the selection mark, which is shown only on
            // the row equal to the current unit.
            mHolder.tv_unit.setVisibility(View.GONE);
            mHolder.iv_img.setBackgroundResource(R.drawable.unit_selection);
            // The match ignores case: with labels kg and lb and a stored weight unit of KG, only
            // row 0 shows the mark.
            if (unit.equalsIgnoreCase(TOIData.getInstance().WeightUnit)) {
                mHolder.iv_img.setVisibility(View.VISIBLE);
            }
            else {
                mHolder.iv_img.setVisibility(View.GONE);
            }
        }
        else if (mType == UnitActivity.UNIT_HEIGHT) {

            mHolder.tv_unit.setVisibility(View.GONE);
            mHolder.iv_img.setBackgroundResource(R.drawable.unit_selection);
            if (unit.equalsIgnoreCase(TOIData.getInstance().HeightUnit)) {
                mHolder.iv_img.setVisibility(View.VISIBLE);
            }
            else {
                mHolder.iv_img.setVisibility(View.GONE);
            }
        }

        // Set in both branches because recycled rows keep their previous visibility.
        if (position == mData.length - 1) {
            mHolder.v_line.setVisibility(View.GONE);
        }
        else {
            mHolder.v_line.setVisibility(View.VISIBLE);
        }

        mHolder.textView.setText(mData[position]);

        return convertview;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label string itself.
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

}
