/*
 * Shows scanned Wi-Fi networks as a single-choice list. Each row shows the SSID, a check image and
 * a signal icon chosen by level thresholds. The selected row is marked by a different text colour
 * and a visible check image, and unselected rows hide the image. A tap stores the row's index and
 * triggers notifyDataSetChanged so every row rebinds. setSelectWifi preselects by SSID, and
 * getSelectedItem returns the entry at the stored index or null.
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

public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Static list shared by all instances; a new adapter or setData call replaces what every
	 * existing adapter displays.
	 */
	private static ArrayList<TOIWifiInfo> mWifiInfoList;
	private int mResId;
	/**
	 * Index into the shared list, not a reference to an entry. It defaults to 0 and is reset to 0
	 * by the constructor.
	 */
	private int mSelectdIndex = 0;
	private Context mContext;

	public WifiListAdapter(Context context, int resId, ArrayList<TOIWifiInfo> wifiInfoList) {
		super();
		mResId = resId;
		mWifiInfoList = wifiInfoList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mSelectdIndex = 0;
	}
	
	/**
	 * Matches case-insensitively across every entry. When several SSIDs match, the highest index
	 * is kept. When none matches, the index stays as it was.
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
		// Returns null rather than throwing when the index is past the end, for example after
		// setData installed a shorter or empty list.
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
	 * Reused for each bind. Its view fields are looked up again on every getView call, whether the
	 * row view is new or recycled.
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
		
		// Both branches set the colour and the visibility, so a recycled view never keeps the
		// selected styling of the row it showed before.
		if (mSelectdIndex == position) {			
			mHolder.mContents.setTextColor( mContext.getResources().getColor( R.color.font_326eff ) );
			mHolder.mSelection.setVisibility(View.VISIBLE);		
		} else {			
			mHolder.mContents.setTextColor( mContext.getResources().getColor( R.color.font_313131 ) );
			// INVISIBLE rather than GONE keeps the image's space, so the text does not shift when
			// the selection moves.
			mHolder.mSelection.setVisibility(View.INVISIBLE);
		}
		
		// Thresholds are exclusive: level -40 shows the medium icon, -81 shows the low icon, and
		// -30 shows the full icon.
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
				// Uses the position captured for this bind. Because the list redraws through
				// notifyDataSetChanged, only one row shows as selected afterward.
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
