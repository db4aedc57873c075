package com.mimera.scale.cn.ui.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.data.WeightData;
import com.mimera.scale.cn.data.WeightHistory;
import com.mimera.scale.cn.ui.main.GuideActivity;
import com.mimera.scale.cn.ui.main.adapter.ChartPagerAdapter;
import com.mimera.scale.cn.ui.main.adapter.HistoryListAdapter;
import com.mimera.scale.cn.util.TOIPreferencesUtil;
import com.mimera.scale.cn.util.UnitUtil;

import java.util.ArrayList;

/**
 * Page 1 of the main screen: the weekly chart, the current and target weight (tapped to edit them
 * through MainActivity.clickWeight) and the recent history, whose long press starts the selection
 * that MainActivity's send and delete bar acts on. MainActivity and DetailHistoryActivity call in
 * whether or not the page has a view, so every member checks for it.
 */
public class SubFragment extends Fragment {
    private View mView;
    private ViewPager mChartPager;
    private ChartPagerAdapter mChartPagerAdapter;
    private ListView mHistoryList;
    private HistoryListAdapter mHistoryListAdapter;
    private TextView tv_select_day;
    private TextView tv_select_weight;
    private TextView tv_now_weight;
    private TextView tv_target_weight;
    private TextView tv_nolist;
    private ArrayList<TextView> mUnitTextViews = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TOIData.setSubFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sub, container, false);
        mChartPager = mView.findViewById(R.id.vp_chart);
        mHistoryList = mView.findViewById(R.id.lv_history);
        tv_select_day = mView.findViewById(R.id.tv_select_day);
        tv_select_weight = mView.findViewById(R.id.tv_select_weight);
        tv_now_weight = mView.findViewById(R.id.tv_now_weight);
        tv_target_weight = mView.findViewById(R.id.tv_target_weight);
        tv_nolist = mView.findViewById(R.id.tv_nolist);
        mUnitTextViews.clear();
        mUnitTextViews.add((TextView) mView.findViewById(R.id.tv_select_unit));
        mUnitTextViews.add((TextView) mView.findViewById(R.id.tv_now_unit));
        mUnitTextViews.add((TextView) mView.findViewById(R.id.tv_target_unit));

        // A new week shows its average until a day is tapped.
        mChartPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setWeekText(position);
            }
        });

        reInit();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        mChartPagerAdapter = null;
        mHistoryListAdapter = null;
    }

    /**
     * Runs each time the page comes into view: opens the guide until it has been closed once, and
     * redraws the chart with its animation when new data came since it was last drawn.
     */
    public void onPageShown(Context context) {
        if (!new TOIPreferencesUtil(context).getBoolean("VieWGuide", false)) {
            context.startActivity(new Intent(context, GuideActivity.class));
        }
        if (TOIData.getInstance().isChartAnimation()) {
            reLoadWeightList(true);
        }
    }

    public void reInit() {
        if (mView == null) {
            return;
        }
        reSetUnit();
        reloadHistoryList();
        reLoadWeightList(false);
    }

    public void reSetUnit() {
        if (mView == null) {
            return;
        }
        for (TextView textView : mUnitTextViews) {
            textView.setText(TOIData.getInstance().WeightUnit);
        }
        reLoadNowWeight(false);
        if (mChartPagerAdapter != null) {
            setWeekText(mChartPager.getCurrentItem());
        }
    }

    /**
     * Draws the weeks TOIData holds now, this week in view.
     */
    public void reLoadWeightList(boolean isAnimation) {
        if (mView == null) {
            return;
        }
        if (isAnimation) {
            TOIData.getInstance().setChartAnimation(false);
        }
        mChartPagerAdapter = new ChartPagerAdapter(getActivity(), isAnimation);
        mChartPager.setAdapter(mChartPagerAdapter);
        mChartPager.setCurrentItem(mChartPagerAdapter.getCount() - 1);
        setWeekText(mChartPagerAdapter.getCount() - 1);
    }

    private void setWeekText(int position) {
        if (position < 0 || position >= mChartPagerAdapter.getCount()) {
            setTextweight(0, "", position);
            return;
        }
        WeightData week = mChartPagerAdapter.getWeek(position);
        setTextweight(week.averageWeight, week.startDate + " ~ " + week.endDate, position);
    }

    /**
     * Shows a weight in kg, in the user's unit, with the day or week it belongs to; 0 means none.
     */
    public void setTextweight(float value, String selectDay, int position) {
        if (mView == null) {
            return;
        }
        tv_select_day.setText(selectDay);
        tv_select_weight.setText(value > 0 ? UnitUtil.convertWeight(getContext(), value) : "-");
    }

    public void reloadHistoryList() {
        if (mView == null) {
            return;
        }
        WeightHistory history = TOIData.getInstance().getHistoryData();
        ArrayList<Weight> weights = (history != null && history.content != null) ? history.content : new ArrayList<Weight>();
        mHistoryListAdapter = new HistoryListAdapter(getActivity(), R.layout.layout_history_list, weights, false);
        mHistoryList.setAdapter(mHistoryListAdapter);
        tv_nolist.setVisibility(weights.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The latest weight from the history, which has a new input before the profile does; the
     * profile's only while no history has been loaded.
     */
    public void reLoadInputWeight() {
        if (mView == null) {
            return;
        }
        Weight latest = null;
        WeightHistory history = TOIData.getInstance().getHistoryData();
        if (history != null && history.content != null) {
            for (Weight weight : history.content) {
                if (latest == null || (weight.measureDateTime != null && latest.measureDateTime != null
                        && weight.measureDateTime.compareTo(latest.measureDateTime) > 0)) {
                    latest = weight;
                }
            }
        }
        if (history == null && TOIData.getInstance().getProfileList().size() > 0) {
            latest = TOIData.getInstance().getProfileList().get(0).currentWeight;
        }
        tv_now_weight.setText(latest != null ? UnitUtil.convertWeight(getContext(), latest.weight) : "-");
    }

    /**
     * The current and the target weight. isEdited tells that the user just changed one; both are
     * drawn again either way.
     */
    public void reLoadNowWeight(boolean isEdited) {
        if (mView == null) {
            return;
        }
        reLoadInputWeight();
        float goalWeight = 0;
        if (TOIData.getInstance().getProfileList().size() > 0) {
            goalWeight = TOIData.getInstance().getProfileList().get(0).goalWeight;
        }
        tv_target_weight.setText(goalWeight > 0 ? UnitUtil.convertWeight(getContext(), goalWeight) : "-");
    }

    public void cancelLongClick() {
        if (mHistoryListAdapter != null) {
            mHistoryListAdapter.cancelSelect();
        }
    }

    /**
     * The checked records, or null when there is no list or nothing is checked.
     */
    public ArrayList<Weight> getCheckedItem() {
        if (mHistoryListAdapter == null) {
            return null;
        }
        ArrayList<Weight> checkedList = mHistoryListAdapter.getcheckedItem();
        return checkedList.size() > 0 ? checkedList : null;
    }
}
