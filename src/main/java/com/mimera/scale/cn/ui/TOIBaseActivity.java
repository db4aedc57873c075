/*
 * Provides a base activity that the app's screens extend for shared setup, navigation, dialogs and
 * checks. onCreate stores the instance in the static mActivity, locks portrait orientation, reads
 * display metrics, creates the progress dialog and sets a white status bar. For that reason,
 * showProgress and dismissProgress work only after onCreate. restartApp and killApp finish every
 * activity sharing mActivity's task affinity and then end the process, so some onCreate must have
 * run first. The navigation helpers add CLEAR_TOP and SINGLE_TOP, and showMessageNetWork routes
 * server error text to the entry screen, a fatal dialog or a plain message.
 */
package com.mimera.scale.cn.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.control.TOIProgressDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.ui.login.EnterActivity;
import com.mimera.scale.cn.ui.login.KakaoLoginActivity;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.util.TOILog;

public class TOIBaseActivity extends AppCompatActivity {

    /**
     * Holds the most recently created TOIBaseActivity and is shared by all subclasses; each
     * onCreate overwrites it, and restartApp and killApp read it.
     */
    protected static Activity mActivity;
    protected final int REQUEST_READ_WRITE_PERMISSIONS =   1000;
    protected String TAG;
    protected DisplayMetrics mMetrics;
    protected TOIProgressDialog mProgressDialog;
    /**
     * Minimum gap in milliseconds between accepted clicks; mLastClickTime holds the uptime of the
     * last click that was checked.
     */
    public static final long MIN_CLICK_INTERVAL=500;
    protected long mLastClickTime;



    public TOIBaseActivity() {
        super();
        TAG = getClass().getSimpleName();
    }

    /**
     * Finishes the whole task, starts SplashActivity in a new task, finishes context if it is an
     * activity, and then exits the process with status 0.
     */
    public static void restartApp(final Context context) {
        TOILog.d("restartApp");
        ActivityCompat.finishAffinity(mActivity);

        Intent mStartActivity = new Intent(context, SplashActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mStartActivity);

        if(context instanceof Activity){
            ((Activity)context).finish();
        }

        Runtime.getRuntime().exit(0);
    }




    public static void killApp(){
        TOILog.d("killApp");

        ActivityCompat.finishAffinity(mActivity);

        System.runFinalization();
        System.exit(0);
    }


    /**
     * Dark mode clears the light-status-bar flag so the bar's icons are drawn light; otherwise it
     * sets the flag for dark icons. Masking keeps the other visibility flags intact. The flag
     * requires API level M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static final void setSystemBarTheme(final Activity pActivity, final boolean pIsDark){// Fetch the current flags.
        final int lFlags = pActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility dependening on whether we want a Light or Dark theme.
        pActivity.getWindow().getDecorView().setSystemUiVisibility(pIsDark ? (lFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) :(lFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    protected void setStatusBarColor(int resColor) {

        // Clearing the translucent flag and adding DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, resColor));

        // Replaces all system UI flags with the light-status-bar flag alone; the branch below then
        // keeps or clears it.
        getWindow().getDecorView().setSystemUiVisibility ( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);



        // c_5586d3 and c_white keep dark icons (light flag set); any other color clears the flag
        // so the icons are drawn light.
        if(resColor == R.color.c_5586d3){
            setSystemBarTheme(TOIBaseActivity.this,false);
        } else if(resColor == R.color.c_white){
            setSystemBarTheme(TOIBaseActivity.this,false);
        }else{
            setSystemBarTheme(TOIBaseActivity.this,true);
        }

    }

    /**
     * Passes autoLogin to KakaoLoginActivity under the "autoLogin" key and finishes this screen,
     * so Back does not return to it.
     */
    protected void callKakaoLoginUI(boolean autoLogin){
        TOILog.d("callKakaoLoginUI");
        Intent intent = new Intent(TOIBaseActivity.this, KakaoLoginActivity.class);
        intent.putExtra("autoLogin",autoLogin);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }

    protected void callEnter(){
        TOILog.d("callKakaoLoginUI");
        Intent intent = new Intent(TOIBaseActivity.this, EnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }



    /**
     * Returns true when more than MIN_CLICK_INTERVAL ms have passed since the previous call. For
     * example, calls at 1000 and 1400 give 400, so the second returns false; calls at 1000 and
     * 1600 return true. The first call compares against 0, so it passes. The time is stored even
     * for a rejected click, so rapid taps keep extending the block.
     */
    public boolean checkDoubleClick(){
        long currentClickTime= SystemClock.uptimeMillis();
        long elapsedTime=currentClickTime-mLastClickTime;
        mLastClickTime=currentClickTime;
        // 중복클릭 아닌 경우
        if(elapsedTime>MIN_CLICK_INTERVAL){
            return true;
        }
        return false;
    }


    protected void callMainUI(){
        TOILog.d("callMainUI");
        Intent intent = new Intent(TOIBaseActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }



    public void clickBackButton(View view){
        finish();
    }



    /**
     * Every callActivity overload builds its intent here, so each one clears the activities above
     * an existing instance of clazz and reuses that instance when it is on top.
     */
    protected Intent makeIntent(Context context, Class<?> clazz){
        Intent intent = new Intent(context, clazz);
        //현재 실행되는 앱의 앱스택에서 intent로 이동하게 될 객체와 관련된  액티비티를 모두 지우고
        //새로운 액티비티를 띄운다.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    protected void callActivity(Context context, Class<?> clazz){
        Intent intent = makeIntent(context, clazz);
        startActivity(intent);
    }

    /**
     * The overloads differ only in the type of the "extra" value; the target must read it with the
     * matching getter for a string, int or boolean.
     */
    protected void callActivity(Context context, Class<?> clazz, String extra){
        Intent intent = makeIntent(context, clazz);
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    protected void callActivity(Context context, Class<?> clazz, int extra){
        Intent intent = makeIntent(context, clazz);
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    protected void callActivity(Context context, Class<?> clazz, Boolean extra){
        Intent intent = makeIntent(context, clazz);
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    protected void hideKeyBoard(){
        // 포커스된 에딧텍스트가 있으면 키보드를 숨기고 포커스를 해제한다.
        if(this instanceof Activity) {
            // Hiding happens only when an EditText holds focus; the focus is then cleared so the
            // cursor does not stay in the field.
            if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                InputMethodManager iMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                iMManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                getCurrentFocus().clearFocus();
            }
        }
    }


    public void showMessageNetWork(TOIHttpResult httpResult){

        if(httpResult != null){

            // The result data is cast to String, so it must hold the message text; the codes below
            // are matched as substrings of that text.
            String message = (String)httpResult.getData();
            TOILog.d("message = " + message);

            if ("debug".equals("release".toLowerCase())) {
                message = httpResult.getStatusCode() + message;
            }

            //유효하지 않은 토큰
            if(message.indexOf("403") > -1){
                // Any message containing "403" leads to the entry screen, and this screen is
                // finished.
                callEnter();
            } else if(message.indexOf("600") > -1){
                // A message containing "600" shows a network-problem dialog whose confirm button
                // ends the whole app through killApp.
                new TOIDialog(TOIBaseActivity.this, "네트워크 연결상태가 좋지 않습니다. \n확인 후 다시 시도해주세요.\n", getResources().getString(R.string.ok_button),  new TOIDialog.DialogListener() {
                    @Override
                    public void clickDialogListener(boolean confirm) {
                        killApp();
                    }
                }).show();
            } else {

                // Any other message is shown as it is, in a dialog whose button only closes it.
                new TOIDialog(TOIBaseActivity.this, message, getResources().getString(R.string.ok_button),  new TOIDialog.DialogListener() {
                    @Override
                    public void clickDialogListener(boolean confirm) {

                    }
                }).show();


            }
        }

    }


    /**
     * Requires the current layout to contain tv_title; setProcess likewise needs tv_process.
     */
    protected void setTitle(String title){
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    protected void setProcess(String title){
        TextView tvTitle = findViewById(R.id.tv_process);
        tvTitle.setText(title);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    public void showProgress(boolean cancelable) {

        // The isShowing guard stops repeated calls from showing the dialog twice; the cancelable
        // setting only changes when the dialog is not already visible.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        TOILog.d("");
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new screen replaces the shared static reference, so restartApp and killApp act on
        // the task of the most recently created activity.
        mActivity = TOIBaseActivity.this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mMetrics = new DisplayMetrics();
        TOIBaseActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mProgressDialog = new TOIProgressDialog(this);

        //스테이터스바 색상변경
        setStatusBarColor(R.color.c_white);


    }

    /**
     * On confirm, opens url with ACTION_VIEW; if no app can handle it, falls back to the Play
     * Store web page for this package name.
     */
    public void forceUpdate(final String url) {

        final String Message = getString(R.string.force_update);
        new TOIDialog(TOIBaseActivity.this, Message, getResources().getString(R.string.ok_button), new TOIDialog.DialogListener() {
            @Override
            public void clickDialogListener(boolean confirm) {

                String mPkg = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException anfe) {
                    //  마켓이 실행되지 않을 경우 직접실행
                    Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPkg));
                    startActivity(i2);
                }

            }
        }).show();
    }


    /**
     * 네트워크 연결 여부 판단
     *
     * @return 네트워크 연결 여부
     */
    public boolean isConnection() {
        // Reports a connection when either Wi-Fi or mobile is both available and connected or
        // connecting. A null NetworkInfo counts as not connected, so a device without one radio
        // relies on the other.
        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileAvailable = mobileInfo != null && mobileInfo.isAvailable();
        boolean isMobileConnect = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean isWifiAvailable = wifiInfo != null && wifiInfo.isAvailable();
        boolean isWifiConnect = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        if ((isWifiAvailable && isWifiConnect) || (isMobileAvailable && isMobileConnect)) {
            isConnected = true;
        } else {
            isConnected = false;
        }

        return isConnected;
    }

}
