/*
 * Backs a device list with one row per saved DeviceData plus one trailing row that invites adding
 * a device, so getCount is always the data size plus one. getView inflates or reuses a row and
 * looks up its views. It then either switches the row into the add layout, or shows a numbered
 * name and the MAC address split into colon-separated pairs. The data list is held in a static
 * field, so every instance reads whichever list was passed to the most recent constructor.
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
import com.mimera.scale.cn.data.DeviceData;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Holder of the row most recently bound by getView; it is reassigned on every call.
     */
    private ViewHolder mHolder;

    private LayoutInflater inflater;

    class ViewHolder {
        public ImageView iv_device;
        public LinearLayout ll_text;
        public TextView tv_device_name;
        public TextView tv_device_ssd;
        public ImageView rl_device_plus;
        public TextView tv_device_add;
    }

    private Context mContext;

    private int mResId;

    /**
     * Static, so constructing another adapter replaces the list for all existing instances too.
     */
    private static ArrayList<DeviceData> mData;

    public DeviceListAdapter(Context context, int resId, ArrayList<DeviceData> data) {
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
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        if (convertview == null) {
            mHolder = new ViewHolder();
            // Inflated with attachToRoot false because the list view adds the returned row itself.
            convertview = inflater.inflate(mResId, viewGroup, false);
            convertview.setTag(mHolder);
        }
        else {
            mHolder = (ViewHolder) convertview.getTag();
        }

        // Views are looked up again on every call, for new and recycled rows alike, so the holder
        // only carries the references through the row's tag.
        mHolder.iv_device = convertview.findViewById(R.id.iv_device);
        mHolder.tv_device_name = convertview.findViewById(R.id.tv_device_name);
        mHolder.tv_device_ssd = convertview.findViewById(R.id.tv_device_ssd);
        mHolder.rl_device_plus = convertview.findViewById(R.id.rl_device_plus);
        mHolder.tv_device_add = convertview.findViewById(R.id.tv_device_add);

        // The extra last row is the "add device" entry
        if (mData.size() == position) {
            mHolder.iv_device.setVisibility(View.GONE);
            mHolder.tv_device_name.setVisibility(View.GONE);
            // The address text is cleared rather than hidden, so a recycled device row shows no
            // stale address.
            mHolder.tv_device_ssd.setText("");

            mHolder.tv_device_add.setVisibility(View.VISIBLE);
            mHolder.rl_device_plus.setVisibility(View.VISIBLE);

        }
        else {
            mHolder.iv_device.setVisibility(View.VISIBLE);
            mHolder.tv_device_name.setVisibility(View.VISIBLE);
            mHolder.tv_device_add.setVisibility(View.GONE);
            mHolder.rl_device_plus.setVisibility(View.GONE);

            // The stored address must have at least 12 characters; shorter input makes substring
            // throw StringIndexOutOfBoundsException.
            String printMacAddress = mData.get(position).macAddress.toUpperCase();

            // Names count from one with a literal leading zero: position 0 gives 01, and position
            // 9 gives 010.
            mHolder.tv_device_name.setText("HomeKit Scale 0" + (position + 1));
            // Inserts a colon after every two characters, e.g. a1b2c3d4e5f6 becomes
            // A1:B2:C3:D4:E5:F6; any characters past the twelfth are dropped.
            mHolder.tv_device_ssd.setText(printMacAddress.substring(0, 2) + ":" + printMacAddress.substring(2, 4) + ":"
                                          + printMacAddress.substring(4, 6) + ":" + printMacAddress.substring(6, 8) + ":"
                                          + printMacAddress.substring(8, 10) + ":" + printMacAddress.substring(10, 12));
        }

        return convertview;
    }

    @Override
    public int getCount() {
        return mData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below the data size; the trailing add row has no DeviceData, and asking for
        // it throws IndexOutOfBoundsException.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

}
