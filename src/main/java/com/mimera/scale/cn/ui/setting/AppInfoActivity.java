/*
 * Settings screen that shows the installed and latest app versions, links to version, software,
 * terms and leave screens, and runs two confirmed actions: logout and deleting weight data. Logout
 * signs out on the app server, then through the Kakao user API, clears the saved password and asks
 * Kakao for the current user. When that reports a closed session, the screen stack is replaced by
 * the entry screen. A successful delete sets the reload and chart-animation flags on TOIData and
 * plays a short banner. The banner slides ll_bottom up, holds it, then slides it down through
 * delayed posts to mAnimationHandler.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.login.EnterActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

public class AppInfoActivity extends TOIBaseActivity {

	private TextView mCurrentVersion;
	private TextView mServerVersion;
	
	/**
	 * Created in onCreate. clickDeleteData relies on it, so the delete action only works after the
	 * activity has been created.
	 */
	private TOIHttpsWeight mTOIHttpsWeight;

	/**
	 * Message codes for mAnimationHandler. ANI_FADEIN starts the upward slide and ANI_FADEOUT the
	 * downward slide.
	 */
	private static final int ANI_FADEIN = 0;
	private static final int ANI_FADEOUT = 1;
	private Thread mThread;
	private LinearLayout ll_bottom;
	private Handler mHandler;
	
	public void clickAppVersion(View view) {
		TOILog.d("clickAppVersion");
		Intent intent = new Intent(AppInfoActivity.this, AppVersionActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front instead
		// of stacking a second copy. The same flags are used by every navigation click here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	public void clickContract(View view) {
		TOILog.d("clickContract");
		Intent intent = new Intent(AppInfoActivity.this, SoftwareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	public void clickTerms(View view) {
		TOILog.d("clickViewTerms");
		Intent intent = new Intent(AppInfoActivity.this, TermsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);
		setStatusBarColor(R.color.c_1c1c1e);
		setTitle(getString(R.string.setting_app_info));
		ll_bottom = findViewById(R.id.ll_bottom);
		mCurrentVersion = findViewById(R.id.tv_current_version);
		mServerVersion = findViewById(R.id.tv_server_version);
		 
		
		mTOIHttpsWeight =  new TOIHttpsWeight(this);
		
		// Both strings read from the TOIData singleton's app-version object: currentApp for the
		// installed version and androidApp for the latest one.
		mCurrentVersion.setText(getResources().getString(R.string.setting_current_version) + " " + TOIData.getInstance().getAppVersion().currentApp);
		mServerVersion.setText(getResources().getString(R.string.setting_latest_version) + " " + TOIData.getInstance().getAppVersion().androidApp);
	}

	public void clickLogout(View view) {
		TOILog.d("clickLogout");
		String title = getString(R.string.setting_app_logout);
		TOIDialog dlg = new TOIDialog(AppInfoActivity.this, title, getResources().getString(R.string.confirm_button), getResources().getString(R.string.cancel_button), Gravity.LEFT,
				new TOIDialog.DialogListener() {
					
					@Override
					public void clickDialogListener(boolean isLeft) {						
						// Both actions run only when the dialog reports isLeft false. Any other
						// result just closes the dialog.
						if (isLeft == false) {
							TOIHttpsAccount mTOIHttpsAccount = new TOIHttpsAccount(AppInfoActivity.this);
							mTOIHttpsAccount.requestLogout(new TOIHttpsInterface() {
								
								@Override
								public void onResult(boolean isSuccess, TOIHttpResult data) {
									// The Kakao logout runs whatever the server returned, because
									// isSuccess and data are not checked here.
									UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
									    @Override
									    public void onCompleteLogout() {
									    	TOIPreferencesUtil sharedPrefs = new TOIPreferencesUtil(AppInfoActivity.this);
									    	// Only the saved password is blanked. The saved email
									    	// stays, so it can still be read later.
									    	sharedPrefs.putString("PW", "");
									    	
									    	// The reload and chart flags are set after requestMe
									    	// is called, not from inside its callbacks.
									    	requestMe();
									        
									    	TOIData.getInstance().setDataReload(true);
									    	TOIData.getInstance().setChartAnimation(true);
									    }
									});								
								}
							});						
						}
					}
				});

		dlg.show();
		
	}
	
	public void clickSecession(View view) {
		TOILog.d("clickSecession");
		Intent intent = new Intent(AppInfoActivity.this, AppLeaveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);	
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void requestMe() {
        // onSessionClosed is the path that ends the session on screen. It clears every activity of
        // this task and opens EnterActivity. onSuccess only logs.
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                TOILog.d("");
                ActivityCompat.finishAffinity(mActivity);
                
        		callActivity(AppInfoActivity.this, EnterActivity.class);
        		finish();
            }

            @Override
            public void onSuccess(MeV2Response response) {
            	TOILog.d("");
            }
        });
    }
	
	public void clickDeleteData(View view) {
		TOILog.d("clickDeleteData");
		String title = getString(R.string.setting_data_delete);
		TOIDialog dlg = new TOIDialog(AppInfoActivity.this, title, getResources().getString(R.string.confirm_button), getResources().getString(R.string.cancel_button), Gravity.LEFT,
				new TOIDialog.DialogListener() {
					
					@Override
					public void clickDialogListener(boolean isLeft) {
						
						if (isLeft == false) {
							// The progress shown here is dismissed first thing in onResult, so it
							// closes on success and on failure.
							showProgress(false);
							mTOIHttpsWeight.requestClearWeight(new TOIHttpsInterface() {
								
								@Override
								public void onResult(boolean isSuccess, TOIHttpResult data) {
									dismissProgress();
									// On failure nothing is shown to the user. A failure with data
									// present is only logged.
									if (isSuccess) {
										TOIData.getInstance().setDataReload(true);
										TOIData.getInstance().setChartAnimation(true);
																				
										
										animStart();
										
										TOILog.d("삭제 성공");
									} else {
										if (data != null) {
											TOILog.d("삭제 실패");
										}
									}
								}
							});
						}
					}
				});

		dlg.show();		
	}
	
	/**
	 * Starts the banner after a 500 ms delay. The delayed runnable starts a thread that only sends
	 * ANI_FADEIN, and the handler then runs bottomAniUp on the thread it was created on. Overall
	 * timing is about 500 ms delay, 400 ms up, 2500 ms hold and 600 ms down, roughly four seconds.
	 */
	private void animStart() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mThread = new Thread() {
					@Override
					public void run() {
						mAnimationHandler.sendEmptyMessage(ANI_FADEIN);
					}
				};

				mThread.start();	
				
			}
		}, 500);
	}
	
	/**
	 * Created as a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity. The view animations therefore run there even
	 * though the messages come from worker threads.
	 */
	private Handler mAnimationHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ANI_FADEIN:
				bottomAniUp();				
				break;
			case ANI_FADEOUT:
				bottomAniDown();
				break;
			default:
				break;
			}
		}
	};
	
	private void bottomAniUp() {
		AnimationSet set = new AnimationSet(true);
		Interpolator inter = new AccelerateDecelerateInterpolator();
		set.setInterpolator(inter);

		// The slide distance comes from the m14dp dimension in pixels, so the banner starts that
		// far below its resting position.
		float itemLayoutHeight = getResources().getDimension(R.dimen.m14dp);
		
		Animation anim = new TranslateAnimation(0, 0, itemLayoutHeight, 0);
		anim.setDuration(400);
		set.addAnimation(anim);

		// Fill-after keeps the view at the animation's end offset once the slide finishes.
		set.setFillAfter(true);

		// Made visible before the animation starts, since bottomAniDown leaves the view INVISIBLE
		// after the previous run.
		ll_bottom.setVisibility(View.VISIBLE);
		ll_bottom.startAnimation(set);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the upward slide finishes, the banner waits 2500 ms, then the same
				// thread-to-handler path sends ANI_FADEOUT.
				mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mThread = new Thread() {
							@Override
							public void run() {
								mAnimationHandler.sendEmptyMessage(ANI_FADEOUT);
							}
						};

						mThread.start();							
					}
				}, 2500);	
			}
		});
	}
	
	private void bottomAniDown() {
		AnimationSet set = new AnimationSet(true);
		Interpolator inter = new AccelerateDecelerateInterpolator();
		set.setInterpolator(inter);
		
		float itemLayoutHeight = getResources().getDimension(R.dimen.m14dp);
		
		// Mirrors bottomAniUp: it moves from 0 down to the same distance over 600 ms.
		Animation anim = new TranslateAnimation(0, 0, 0,itemLayoutHeight);
		anim.setDuration(600);
		set.addAnimation(anim);

		set.setFillAfter(true);
		ll_bottom.startAnimation(set);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view when the slide ends leaves it ready for the next bottomAniUp,
				// which makes it visible again.
				ll_bottom.setVisibility(View.INVISIBLE);
			}
		});
	}
}
