package com.mimera.scale.cn.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.util.DateUtil;
import com.mimera.scale.cn.util.UnitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Weight records with their change from the previous one. A long press starts selection mode, in
 * which taps check and uncheck rows for the host's send and delete bar.
 */
public class HistoryListAdapter extends BaseAdapter {
    protected Context mContext;
    private LayoutInflater inflater;
    private HistoryListAdapterListener mCallBack;
    private ArrayList<Weight> mWeightList;
    private int mResId;
    private ViewHolder mHolder;
    /**
     * True for the full month list, which shows the date and time; the main page shows how long
     * ago each record was taken.
     */
    private boolean mIsDetail;
    private boolean mIsSelectMode = false;

    /**
     * Parses measureDateTime, for example "2024-03-05T09:00:00" in UTC.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy.M.d  a h:mm", Locale.getDefault());

    public HistoryListAdapter(Context context, int resId, ArrayList<Weight> data, boolean isDetail) {
        mResId = resId;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The caller's list is used as is. Checked flags are written to its Weight objects, and
        // changes to it need notifyDataSetChanged.
        mWeightList = data;
        mIsDetail = isDetail;

        // The activity must implement the listener, or the cast throws.
        mCallBack = (HistoryListAdapterListener) context;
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
        // Ids are positions, so they change when rows are removed.
        return position;
    }

    /**
     * Unchecks every row and leaves selection mode.
     */
    public void cancelSelect() {
        for (int i = 0; i < mWeightList.size(); i++) {
            mWeightList.get(i).checked = false;
        }
        mIsSelectMode = false;
        notifyDataSetChanged();
    }

    /**
     * The checked records in list order; empty when none is checked.
     */
    public ArrayList<Weight> getcheckedItem() {
        ArrayList<Weight> checkedList = new ArrayList<>();
        for (int i = 0; i < mWeightList.size(); i++) {
            if (mWeightList.get(i).checked) {
                checkedList.add(mWeightList.get(i));
            }
        }
        return checkedList;
    }

    /**
     * The UTC measure time in local time: date and time in the detail list, the age ("2h ago ")
     * on the main page, or "" when it can't be read.
     */
    private String getDateText(String measureDateTime) {
        if (measureDateTime == null) {
            return "";
        }
        try {
            Date inputDate = dateFormat.parse(measureDateTime);
            // The detail list formats the local time; the main page shows the age.
            return mIsDetail ? displayFormat.format(DateUtil.convertDate(inputDate)) : DateUtil.convertDate_ago(inputDate);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Tells the host whether anything is checked, so it can light its send and delete buttons.
     */
    protected void changeSendBox(boolean isCheck) {
        ((MainActivity) mContext).changeSendBox(isCheck);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(mResId, parent, false);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        mHolder.mClickevent = view.findViewById(R.id.ll_click);
        mHolder.mSelection = view.findViewById(R.id.iv_selection);
        mHolder.mDate = view.findViewById(R.id.tv_date);
        // The holder is rebound on every call. The listeners below capture item, not mHolder.
        mHolder.mWeight = view.findViewById(R.id.tv_weight);
        mHolder.mUnit = view.findViewById(R.id.tv_unit);
        mHolder.mChange = view.findViewById(R.id.tv_change);
        mHolder.mLine = view.findViewById(R.id.v_line);

        final Weight item = mWeightList.get(position);

        mHolder.mDate.setText(getDateText(item.measureDateTime));

        mHolder.mWeight.setText(UnitUtil.convertWeight(mContext, item.weight));
        mHolder.mUnit.setText(TOIData.getInstance().WeightUnit);

        // The sign is shown apart from the converted number, as on the share screen.
        String stringWeight = String.format(Locale.US, "%.1f", item.weight - item.preWeight);
        // Locale.US gives '.' as the decimal mark in the string passed to convertWeight. Example:
        // 60.5 - 61.7 gives "-1.2", shown as "-" and then 1.2 converted. A zero change shows "+".
        String sign = stringWeight.startsWith("-") ? "-" : "+";
        mHolder.mChange.setText(sign + UnitUtil.convertWeight(mContext, stringWeight.replace("-", "")));

        if (mIsSelectMode) {
            mHolder.mSelection.setVisibility(View.VISIBLE);
            // Checked state lives on the Weight, so recycled rows redraw it correctly.
            mHolder.mSelection.setBackgroundResource(item.checked ? R.drawable.history_selection : R.drawable.history_un_selection);
        } else {
            mHolder.mSelection.setVisibility(View.GONE);
        }

        mHolder.mClickevent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only enters selection mode. Inside it, the press is still consumed,
                // so no click follows and the row is not toggled twice.
                if (!mIsSelectMode) {
                    mIsSelectMode = true;
                    // The long-pressed row starts out checked.
                    item.checked = true;
                    mCallBack.LongClickCheckListener(true);
                    changeSendBox(true);
                    notifyDataSetChanged();
                }
                return true;
            }
        });

        mHolder.mClickevent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode a tap does nothing here.
                if (mIsSelectMode) {
                    item.checked = !item.checked;
                    // The bar goes dark when the last row is unchecked, but selection mode stays
                    // on until cancelSelect.
                    changeSendBox(getcheckedItem().size() > 0);
                    notifyDataSetChanged();
                }
            }
        });

        // The last row hides its divider line.
        if (position == (mWeightList.size() - 1)) {
            mHolder.mLine.setVisibility(View.GONE);
        } else {
            mHolder.mLine.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        public LinearLayout mClickevent;
        public ImageView mSelection;
        public TextView mDate;
        public TextView mWeight;
        public TextView mUnit;
        public TextView mChange;
        public View mLine;
    }

    public interface HistoryListAdapterListener {
        public void LongClickCheckListener(boolean isCheck);
    }
}
