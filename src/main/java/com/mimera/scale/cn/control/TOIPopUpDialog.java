/*
 * Builds a popup dialog in one of two modes chosen at construction. MAINVIEW shows a row of the
 * user's profiles, skipping the first, plus an add slot; WIFI shows a list fed by a
 * WifiListAdapter. The constructor runs init, which inflates the layout, fills the profile row and
 * preselects a profile. Clicks then go through onClick to clickProfile, clickAddProfile or the
 * OnItemSelectedListener. mSelect holds the chosen index into the profile list, with OK (-1)
 * meaning none. On show the content slides up through mOnShowListener, and dismiss slides it down
 * before the dialog actually closes.
 */
package com.mimera.scale.cn.control;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.ui.pairing.adapter.WifiListAdapter;
import com.mimera.scale.cn.ui.setting.ProfileManagerActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.ViewUtil;

import java.util.ArrayList;

public class TOIPopUpDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * OK also serves as the "nothing selected" value of mSelect. MAINVIEW shares the value 0 with
	 * CANCEL, and WIFI is the other mode.
	 */
	public static final int OK = -1;
	public static final int CANCEL = 0;
	public static final int MAINVIEW = 0;
	public static final int WIFI = 1;
	/**
	 * Request code that the host activity receives in onActivityResult when the add-profile screen
	 * returns.
	 */
	private final int NEW_PROFILE = 1003;

	// ANIMATION
	private static final String ANIMATOR_TRANSLATION_Y = "translationY";

	private Context mContext;
	private Activity mActivity;
	private WifiListAdapter mWifiListAdapter;
	private LinearLayout mPositiveBtn;
	private LinearLayout mCancelBtn;
	private OnItemSelectedListener mOnItemSelectedListener;

	private ListView mListView;
	private TextView mTitleView;

	private LinearLayout mProfileLayout;
	private View mContentsView;
	private View mContentsSize;

	private View v_line1;
	private View v_line2;

	private int mType = 0;

	/**
	 * Index into mProfileList of the selected profile. Child i of the profile row shows profile i
	 * + 1, so selection 1 highlights child 0.
	 */
	private int mSelect = 0;
	private ArrayList<UserProfiles> mProfileList;

	private RequestManager mGlideRequestManager;

	public interface OnItemSelectedListener {
		void onItemSelected(int mSelected, String text);
	}

	/**
	 * The context must be an Activity, because it is cast and then used to start the add-profile
	 * screen and to host notice dialogs.
	 */
	public TOIPopUpDialog(Context context, int type) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mActivity = (Activity) context;
		mType = type;
		init();
	}

	/**
	 * Returns the id of the selected profile, or null when nothing is selected.
	 */
	public String getSelectProfileId() {
		if( mSelect != OK ) {
			return mProfileList.get(mSelect).id;
		}
		return null;
	}

	private void init() {

		// mOnShowListener is set by a field initializer, so it already exists when the constructor
		// reaches init.
		setOnShowListener(mOnShowListener);

		if(mType == MAINVIEW) {
			setContentView(R.layout.dialog_dark_popup);
		}else if(mType == WIFI) {
			setContentView(R.layout.dialog_popup);
		}
		
		View view = findViewById(R.id.vg_root);


		mContentsView = view.findViewById(R.id.vg_contents);
		mContentsSize = view.findViewById(R.id.ll_size);
		mListView = view.findViewById(R.id.lpv_single);
		mTitleView = view.findViewById(R.id.tv_title);

		mPositiveBtn = view.findViewById(R.id.tv_ok);
		mCancelBtn = view.findViewById(R.id.tv_cancel);

		v_line1 = view.findViewById(R.id.v_line1);
		v_line2 =  view.findViewById(R.id.v_line2);

		mProfileLayout = view.findViewById(R.id.ll_profile);

		// Clears the row so that it holds only the slots added below.
		mProfileLayout.removeAllViews();

		mGlideRequestManager = Glide.with(mContext);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		//기존의 프로파일 이미지를 다 가져와서 넣고 최대 5개까지 허용한다
		mProfileList = TOIData.getInstance().getProfileList();
		TOILog.d("mProfileList.size() = " + mProfileList.size());

		//첫 번째 프로필은 뺀다
		for(int i=1; i <  mProfileList.size(); i++){
			LinearLayout linerLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_profile_item, null);
			linerLayout.setLayoutParams(params);
			ImageView iv_profile_up = linerLayout.findViewById(R.id.iv_profile_up);
			ImageView profileMask = linerLayout.findViewById(R.id.iv_profile_mask);
			LinearLayout profileLayout = linerLayout.findViewById(R.id.ll_profile);

			profileMask.setBackgroundResource(R.drawable.option_profile_un_selection_guide);
			// The tag "profile" + i carries the list index to onClick, which reads its last
			// character back.
			profileLayout.setTag("profile" + i);
			profileLayout.setOnClickListener(this);

			// The image loads through Glide into the slot's view when the posted runnable runs.
			// pos copies i because the anonymous class can only capture a final value.
			if(mProfileList.get(i).image != null){
				final int pos = i;
				iv_profile_up.post(new Runnable() {

					@Override
					public void run()
					{
						MultiTransformation<Bitmap> multi = new MultiTransformation<>(new CenterCrop());
						mGlideRequestManager.load(mProfileList.get(pos).image.url).placeholder(R.drawable.img_profile_default)
								.apply(RequestOptions.bitmapTransform(multi)).into(iv_profile_up);
					}
				});
			} else {
				iv_profile_up.setBackgroundResource(R.drawable.img_profile_default);
			}
			mProfileLayout.addView(linerLayout);
		}

		// An add slot tagged "new" is appended only while fewer than five profiles exist, the
		// first one included.
		if(mProfileList.size() < 5){
			LinearLayout linerLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_profile_item, null);
			linerLayout.setLayoutParams(params);
			LinearLayout profileLayout = linerLayout.findViewById(R.id.ll_profile);

			profileLayout.setTag("new");
			profileLayout.setOnClickListener(this);
			mProfileLayout.addView(linerLayout);
		}

		// Sets the content and list heights for each mode in dp: 342 and 208 when the profile row
		// is shown, 215 and 158 when it is gone.
		switch (mType) {
			case MAINVIEW:
				mProfileLayout.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.convertDpToPixel(342, mContext));
				mContentsSize.setLayoutParams(layoutParams1);

				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.convertDpToPixel(208, mContext));
				mListView.setLayoutParams(layoutParams2);

				break;
			case WIFI:
				mProfileLayout.setVisibility(View.GONE);

				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.convertDpToPixel(215, mContext));
				mContentsSize.setLayoutParams(layoutParams3);

				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.convertDpToPixel(158, mContext));
				mListView.setLayoutParams(layoutParams4);

				break;
		}
		mPositiveBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		setContentView(view);

		// Preselects profile 1, which is the first child in the row; with the owner alone there is
		// none, and nothing is selected.
		clickProfile(mProfileList.size() > 1 ? "1" : String.valueOf(OK));
	}

	/**
	 * Back goes through the animated dismiss instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ok :

				// In MAINVIEW the listener gets OK and a fixed label, and the caller then reads
				// the choice from getSelectProfileId; with no selection a notice dialog opens and
				// this popup stays open. In WIFI the adapter's selected item goes to the listener
				// as JSON, so setAdapter must have been given a WifiListAdapter first. Without a
				// listener the click is only logged and the popup stays open.
				if(mOnItemSelectedListener != null) {
					if(mType == MAINVIEW) {
						if(mSelect != OK) {
							mOnItemSelectedListener.onItemSelected(OK, "보내기");
							dismiss();
						} else {
							new TOIDialog(mActivity, "프로필이 선택되지 않았습니다.", mContext.getResources().getString(R.string.ok_button), Gravity.LEFT, new TOIDialog.DialogListener() {
								@Override
								public void clickDialogListener(boolean leftRight) {
								}
							}).show();
						}
					} else {
						mOnItemSelectedListener.onItemSelected(OK, new Gson().toJson(mWifiListAdapter.getSelectedItem()));
						dismiss();
					}
				} else {
					TOILog.d("mOnItemSelectedListener", "mOnItemSelectedListener == null");
				}

				break;

			case R.id.tv_cancel :
				TOILog.d("tv_cancel");
				// Cancel always closes the popup, and it reports CANCEL when a listener is set.
				if(mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(CANCEL, "취소");
				}
				dismiss();
				break;


			case R.id.ll_profile:

				TOILog.d("iv_profile_up" + " v.getTag() = " + v.getTag());

				// Uses the tag's last character as the index, e.g. "profile3" selects 3.
				String mCurrentSelect = v.getTag().toString();

				if(!mCurrentSelect.equalsIgnoreCase("new")) {
					clickProfile(mCurrentSelect.substring(mCurrentSelect.length() -1));
				} else {
					clickAddProfile();
				}
				break;
		}
	}

	/**
	 * Parses the index into mSelect and marks the mask of child mSelect - 1 as selected and every
	 * other child as unselected. With "-1" no child matches, so all slots show as unselected.
	 */
	private void clickProfile(String position){
		TOILog.d("clickProfile = " + position);

		mSelect = Integer.parseInt(position);

		if(mProfileLayout.getChildCount() > 0){

			for(int i=0; i<mProfileLayout.getChildCount(); i++){
				LinearLayout linerLayout = (LinearLayout)mProfileLayout.getChildAt(i);

				ImageView resultImage = linerLayout.findViewById(R.id.iv_profile_mask);

				if(mSelect-1 == i){
					resultImage.setBackgroundResource(R.drawable.selection_popup);
				}else{
					resultImage.setBackgroundResource(R.drawable.un_selection_guide_popup);
				}
			}
		}
	}

	/**
	 * Opens the profile manager in create mode ("edit" false). Its result goes to the host
	 * activity, not to this dialog, and the popup closes.
	 */
	private void clickAddProfile(){
		Intent profileManagerIntent = new Intent(mContext, ProfileManagerActivity.class);
		profileManagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		profileManagerIntent.putExtra("edit", false);
		mActivity.startActivityForResult(profileManagerIntent, NEW_PROFILE);
		this.dismiss();
	}

	/**
	 * Closing is deferred: the content slides down by its own height over the platform's medium
	 * animation time, and super.dismiss runs only when the animation ends, so the window stays up
	 * until then.
	 */
	@Override
	public void dismiss() {
		ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mContentsView, ANIMATOR_TRANSLATION_Y, 0f, mContentsView.getHeight()).
		setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
		translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		translationYAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				TOIPopUpDialog.super.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		translationYAnimator.start();
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/**
	 * Only popups outside MAINVIEW keep a reference to their adapter; MAINVIEW returns null.
	 */
	public ListAdapter getAdapter() {
		if(mType != MAINVIEW){
			return mWifiListAdapter;
		}

		return null;
	}

	/**
	 * Outside MAINVIEW the adapter must be a WifiListAdapter, because it is cast and kept for the
	 * OK button. In every mode it is also set on the list.
	 */
	public void setAdapter(ListAdapter adapter) {
		if(mType != MAINVIEW) {
			this.mWifiListAdapter = (WifiListAdapter) adapter;
		}

		mListView.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}


	/**
	 * On show the content starts one content-height below its place and slides up to 0, the
	 * reverse of dismiss.
	 */
	private DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mContentsView, ANIMATOR_TRANSLATION_Y, mContentsView.getHeight(), 0f)
			.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
			translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			translationYAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			translationYAnimator.start();
		}
	};
}
