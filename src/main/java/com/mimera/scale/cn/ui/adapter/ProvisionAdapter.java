/*
 * Shows a list of Provision terms as rows with a checkbox and a title, and keeps each row's
 * checked state in the Provision objects themselves. Every checkbox change or title tap writes the
 * new flag into the list. It then reports allCheckVerify and allRequiredCheckVerify to the hosting
 * Activity through the two listener interfaces. setAllCheck lets the screen tick every term at
 * once, and getCheckProvision collects the checked terms as JSON for a request.
 */
package com.mimera.scale.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Provision;
import com.mimera.scale.cn.ui.main.view.OnSingleClickListener;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

public class ProvisionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ProvisionAdapterListener mCallBack;
    private ProvisionRequiredAdapterListener mCallBack_R;
    /**
     * Static and shared by every instance. It holds the caller's list reference, so flags set here
     * are also seen through the caller's list.
     */
    private static ArrayList<Provision> mProvisionList;
    private int mResId;
    private ViewHolder mHolder;

    /**
     * The Activity must implement both ProvisionAdapterListener and
     * ProvisionRequiredAdapterListener, or these casts throw ClassCastException.
     */
    public ProvisionAdapter(Activity context, int resId, ArrayList<Provision> data) {
        mResId = resId;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProvisionList = data;

        mCallBack = (ProvisionAdapterListener) context;
        mCallBack_R = (ProvisionRequiredAdapterListener) context;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mProvisionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProvisionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setAllCheck() {
        for (int i = 0; i < mProvisionList.size(); i++) {
            mProvisionList.get(i).check = true;
        }
        // The redraw updates the visible checkboxes. getView clears each checkbox listener before
        // calling setChecked, so neither the redraw nor this method notifies the Activity of the
        // change.
        notifyDataSetChanged();
    }

    /**
     * Returns true only when every provision is checked, and an empty list also gives true.
     */
    public boolean allCheckVerify() {
        for (int i = 0; i < mProvisionList.size(); i++) {
            if (!mProvisionList.get(i).check) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like allCheckVerify, but optional terms are ignored. With [required unchecked, optional
     * checked] it returns false, and with [required checked, optional unchecked] it returns true.
     */
    public boolean allRequiredCheckVerify() {
        for (int i = 0; i < mProvisionList.size(); i++) {
            if (mProvisionList.get(i).required && !mProvisionList.get(i).check) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one {"id": n} object per checked provision, in list order, with the id converted by
     * Integer.valueOf. For example, checked ids 3 and 7 give [{"id":3},{"id":7}], and no checks
     * give an empty array.
     */
    public JsonArray getCheckProvision() {
        JsonArray provisionArray = new JsonArray();
        JsonObject provisionJson;
        for (int i = 0; i < mProvisionList.size(); i++) {
            if (mProvisionList.get(i).check) {
                provisionJson = new JsonObject();
                try {
                    provisionJson.addProperty("id", Integer.valueOf(mProvisionList.get(i).id));
                    TOILog.d("체크된 약관 = " + new Gson().toJson(provisionJson));

                    provisionArray.add(provisionJson);
                } catch (JsonSyntaxException e) {
                }
            }
        }
        TOILog.d("체크된 약관 = " + new Gson().toJson(provisionArray));

        return provisionArray;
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
        mHolder.mCheckBox = view.findViewById(R.id.cb_check);
        mHolder.mSubject = view.findViewById(R.id.tv_text1);
        mHolder.mLine = view.findViewById(R.id.v_line);

        Provision provision = mProvisionList.get(position);
        // The old listener of a recycled row is dropped before the checked state is set, so it
        // cannot write into that row's previous position.
        mHolder.mCheckBox.setOnCheckedChangeListener(null);
        if (mProvisionList.get(position).check) {
            mHolder.mCheckBox.setChecked(true);
        } else {
            mHolder.mCheckBox.setChecked(false);
        }

        // A tap updates the provision at the position captured by this bind and then recomputes
        // both aggregate flags for the Activity. The checkbox already shows the change, so no
        // redraw is requested here.
        mHolder.mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                mProvisionList.get(position).check = check;
                mCallBack.checkboxListener(allCheckVerify());
                mCallBack_R.checkboxListener_required(allRequiredCheckVerify());
            }
        });
        // A title tap toggles the flag without touching the checkbox, so notifyDataSetChanged is
        // needed for the checkbox to catch up on the next bind.
        mHolder.mSubject.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                mProvisionList.get(position).check = !mProvisionList.get(position).check;
                mCallBack.checkboxListener(allCheckVerify());
                mCallBack_R.checkboxListener_required(allRequiredCheckVerify());
                notifyDataSetChanged();
            }
        });

        // Required terms get the localized required label appended. Optional ones get the fixed
        // Korean suffix "(선택)".
        if(provision.required) {
            mHolder.mSubject.setText(provision.title + " (" + mContext.getResources().getString(R.string.required) + ")");
        } else {
            mHolder.mSubject.setText(provision.title + " (선택)");
        }

        // Only the last row hides its divider. The visibility is set both ways because a recycled
        // row may carry the other state.
        if(position == (mProvisionList.size() - 1)) {
            mHolder.mLine.setVisibility(View.GONE);
        } else {
            mHolder.mLine.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        public CheckBox mCheckBox;
        public LinearLayout mClickevent;
        public TextView mSubject;
        public View mLine;
    }

    public interface ProvisionAdapterListener {
        public void checkboxListener(boolean isAllCheck);
    }
    public interface ProvisionRequiredAdapterListener {
        public void checkboxListener_required(boolean isAllCheck);
    }

}
