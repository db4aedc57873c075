/*
 * Account withdrawal screen. After the user confirms, it picks the server call by the login type
 * stored in TOIData: a Kakao leave request sent with the saved Kakao token, or an email leave
 * request sent with the saved email and password. On success the matching saved credentials are
 * blanked, every activity of the task is finished and EnterActivity is opened. On failure the
 * result goes to showMessageNetWork. A progress indicator is shown on confirm and dismissed when
 * the server answers.
 */
package com.mimera.scale.cn.ui.setting;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.login.EnterActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

public class AppLeaveActivity extends TOIBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_leave);
		setTitle(getString(R.string.setting_app_leave_title));
		setStatusBarColor(R.color.c_1c1c1e);
	
		// Calling name() on the login type assumes TOIData already holds a non-null login type
		// when this screen opens.
		Log.e("LeaveApp", "# login type: " + TOIData.getInstance().getLoginType().name());
		
	}

	public void clickLeave(View view) {
		TOILog.d("");

		String title = getString(R.string.setting_app_leave);
		TOIDialog dlg = new TOIDialog(AppLeaveActivity.this, title, getResources().getString(R.string.ok_button), getResources().getString(R.string.cancel_button), Gravity.LEFT,
				new TOIDialog.DialogListener() {
					
					@Override
					public void clickDialogListener(boolean isLeft) {						
						// Only isLeft false starts the request. Showing progress before branching
						// covers both the Kakao and email paths, and each path dismisses it in its
						// callback.
						if (isLeft == false) {
							
							showProgress(false);
							
							// Any login type other than KAKAO falls through to the email path.
							if (TOIData.getInstance().getLoginType() == TOIData.LoginType.KAKAO){
								serverCallKakao();
							}
							else {
								serverCallEmail();
							}

						}
					}
				});

		dlg.show();
	}
	
	public void successPopup() {
		// Posts the dialog to the UI thread, so it can be called from a network callback thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				String title = getString(R.string.setting_app_leave_sucess);
				TOIDialog dlg = new TOIDialog(AppLeaveActivity.this, title, getResources().getString(R.string.ok_button), Gravity.LEFT,
						new TOIDialog.DialogListener() {
							
							@Override
							public void clickDialogListener(boolean isLeft) {						
									// The popup has one button, so any click restarts the app.
									restartApp(AppLeaveActivity.this);
							}
						});

				dlg.show();	
			}
		});							
	}
	
	public void serverCallKakao() {
		final TOIPreferencesUtil sharedPrefs = new TOIPreferencesUtil(AppLeaveActivity.this);
		// The token defaults to an empty string when none was saved, and it is sent to the server
		// as it is.
		String token = sharedPrefs.getString("KAKAO_TOKEN", "");
			
		TOIHttpsLogin authHttpsCommunication = new TOIHttpsLogin(AppLeaveActivity.this);
		authHttpsCommunication.requestLeaveKakao(token, new TOIHttpsInterface() {
			@Override
			public void onResult(boolean isSuccess, TOIHttpResult data) {
				// Dismissed before the result is checked, so the progress from clickLeave closes
				// on both outcomes.
				dismissProgress();

				if (isSuccess) {
					// The token is cleared before the task is torn down, so a later Kakao leave
					// attempt would send an empty token.
					sharedPrefs.putString("KAKAO_TOKEN", "");
					ActivityCompat.finishAffinity(mActivity);
					
					callActivity(AppLeaveActivity.this, EnterActivity.class);
					finish();
				} else {
					showMessageNetWork(data);
				}

			}
		});
	}
	
	/**
	 * Leaves using the email and password saved at login; on success both saved credentials are
	 * cleared and the app returns to the entry screen.
	 */
	public void serverCallEmail() {						

		TOIHttpsLogin authHttpsCommunication = new TOIHttpsLogin(AppLeaveActivity.this);
			
		String email = new TOIPreferencesUtil(this).getString("EMAIL", "");
		// Both values default to empty strings. After clickLogout in AppInfoActivity blanks PW,
		// this request is sent with an empty password.
		String pass = new TOIPreferencesUtil(this).getString("PW", "");
		
		authHttpsCommunication.requestLeaveEmail(email, pass, new TOIHttpsInterface() {
			@Override
			public void onResult(boolean isSuccess, TOIHttpResult data) {
				dismissProgress();

				if (isSuccess) {
					
					TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(AppLeaveActivity.this);
					preferencesUtil.putString("EMAIL", "");
					preferencesUtil.putString("PW", "");
					// finishAffinity clears the task's other activities. EnterActivity is then
					// started and this one finished, which leaves the entry screen as the only
					// screen.
					ActivityCompat.finishAffinity(mActivity);
					
					callActivity(AppLeaveActivity.this, EnterActivity.class);
					finish();
				} else {
					// On failure the credentials are kept and the user stays on this screen.
					showMessageNetWork(data);
				}

			}
		});
	}
}
