/*
 * Backs a list of Wi-Fi networks with one selected row. Each row shows the SSID, a selected or
 * unselected marker, and one of three signal icons picked from the network's level. Tapping a row
 * makes its position the selection and calls notifyDataSetChanged, so the visible rows redraw
 * their markers. Callers can preselect by SSID with setSelectWifi and read the choice back with
 * getSelectedItem or getSelectedPosition. The selection is only an index, so after setData it
 * points at whatever entry now sits at that position.
 */
package com.mimera.scale.cn.ui.pairing.adapter;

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
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

public class ToiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list is static, so every instance shares it; constructing or calling setData on one
	 * adapter replaces the list the others read.
	 */
	private static ArrayList<TOIWifiInfo> mWifiInfoList;
	private int mResId;
	/**
	 * Position of the selected row. It starts at 0, so the first entry counts as selected until a
	 * tap or setSelectWifi changes it.
	 */
	private int mSelectdIndex = 0;
	private Context mContext;

	public ToiListAdapter(Context context, int resId, ArrayList<TOIWifiInfo> wifiInfoList) {
		super();
		mResId = resId;
		mWifiInfoList = wifiInfoList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mSelectdIndex = 0;
	}
	
	/**
	 * Compares SSIDs ignoring case and scans the whole list without stopping, so with duplicate
	 * SSIDs the last match wins. With no match the previous index is kept.
	 */
	public void setSelectWifi( TOIWifiInfo wifiInfo ) {
		for ( int i = 0; i < mWifiInfoList.size(); i++ ) {
			if ( wifiInfo.getSSID().equalsIgnoreCase( mWifiInfoList.get( i ).getSSID() ) ) {
				mSelectdIndex = i;
			}
		}		
	}
	
	public void setData( ArrayList<TOIWifiInfo> wifiInfoList ) {
		mWifiInfoList = wifiInfoList;		
	}
	
	public TOIWifiInfo getSelectedItem() {
		TOILog.d("mSelectdIndex = " + mSelectdIndex);
		TOILog.d("mWifiInfoList.size() = " + mWifiInfoList.size());
		// The range check covers an empty list, or a list that setData shortened after the index
		// was set. For example, index 3 with two entries returns null.
		if ( mSelectdIndex >= 0 && mSelectdIndex < mWifiInfoList.size() )
			return mWifiInfoList.get( mSelectdIndex );
		else
			return null;
	}
	
	public int getSelectedPosition() {
		return mSelectdIndex;
	}

	class ViewHolder {	
		public LinearLayout mClickevent;		
		public TextView mContents;		
		public ImageView mSelection;
		public ImageView mWifiIcon;
	}
	
	/**
	 * Holds the row being bound. getView reassigns it on every call, taking it from the recycled
	 * view's tag when one is passed in.
	 */
	private ViewHolder mHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();		
			convertView = inflater.inflate(mResId, parent, false);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.mClickevent = convertView.findViewById(R.id.ll_click);
		mHolder.mContents = convertView.findViewById(R.id.tv_text1);		
		mHolder.mSelection = convertView.findViewById(R.id.iv_selection);		
		mHolder.mWifiIcon = convertView.findViewById(R.id.iv_wifi);
		final TOIWifiInfo wifi = mWifiInfoList.get( position );
		
		mHolder.mContents.setText(wifi.getSSID());			
		
		if (mSelectdIndex == position) {			
			mHolder.mSelection.setBackgroundResource(R.drawable.history_selection);			
		} else {			
			mHolder.mSelection.setBackgroundResource(R.drawable.history_un_selection);
		}
		
		// The comparisons are strict, so a level of exactly -40 gets the middle icon and exactly
		// -80 the low one. A level of -55 falls in the middle band.
		if ( wifi.getLevel() > -40 ) {
			mHolder.mWifiIcon.setBackgroundResource(R.drawable.wi_fi_full);
		} else if ( wifi.getLevel() > -80 ) {
			mHolder.mWifiIcon.setBackgroundResource(R.drawable.wi_fi_50);
		} else {
			mHolder.mWifiIcon.setBackgroundResource(R.drawable.wi_fi_low);
		}
		mHolder.mClickevent.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Stores the position captured when this row was bound. notifyDataSetChanged then
				// makes the list call getView again, so the marker moves to the tapped row.
				mSelectdIndex = position;
				notifyDataSetChanged();
			}
		});		
		return convertView;
	}

	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mWifiInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWifiInfoList.get( position );
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
}
