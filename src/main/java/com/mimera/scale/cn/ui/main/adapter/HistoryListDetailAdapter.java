package com.mimera.scale.cn.ui.main.adapter;

import android.content.Context;

import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.ui.main.DetailHistoryActivity;

import java.util.ArrayList;

/**
 * The history list of DetailHistoryActivity: the same rows and selection as HistoryListAdapter,
 * with the detail screen's send and delete bar.
 */
public class HistoryListDetailAdapter extends HistoryListAdapter {

    public HistoryListDetailAdapter(Context context, int resId, ArrayList<Weight> data, boolean isDetail) {
        super(context, resId, data, isDetail);
    }

    @Override
    protected void changeSendBox(boolean isCheck) {
        ((DetailHistoryActivity) mContext).changeSendBox(isCheck);
    }
}
