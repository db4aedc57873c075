/*
 * Shows the installed version name and, when the server-reported version is higher, reveals an
 * update row. onCreate copies mAppVersion.androidApp into TOIApplication.store_version and then
 * starts a background thread. That thread reads the installed versionName from PackageManager into
 * device_version and posts message 0 to VersionCheckHandler. The handler runs on the main thread
 * and forwards the message to handleMessage, which fills in the views. store_version must be set
 * before the thread starts, because handleMessage compares against it.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApplication;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.AppVersion;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

import java.lang.ref.WeakReference;

/**
 * Shows the installed version name and offers a store link when the server-reported version is
 * higher than it.
 */
public class AppVersionActivity extends TOIBaseActivity {
    private TextView tv_version, tv_update;
    private RelativeLayout rl_update;
    private String device_version, store_version;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage may touch views.
     */
    private VersionCheckHandler mVersionCheckHandler = new VersionCheckHandler(this);

    public static class VersionCheckHandler extends Handler {
        /**
         * Weak so that a message still queued after the activity is gone does not keep it alive;
         * once the reference is cleared, the message does nothing.
         */
        private final WeakReference<AppVersionActivity> VersionWeakReference;

        public VersionCheckHandler(AppVersionActivity activity) {
            VersionWeakReference = new WeakReference<AppVersionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TOILog.d("msg = " + msg.what);
            AppVersionActivity activity = VersionWeakReference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Ignores msg.what, so any message redraws the version text and toggles the update row. On the
     * shown path it runs only after the worker thread has set device_version.
     */
    public void handleMessage(Message msg) {
        TOILog.d("msg = " + msg.what);
        tv_version.setText(getApplicationContext().getResources().getString(R.string.setting_current_version) + " " + device_version);
        // Compared part by part as numbers, so the store's "1.10.0" is above an installed "1.9.0".
        if (AppVersion.compare(TOIApplication.store_version, device_version) > 0) {
            String string = getString(R.string.setting_version_update, mAppVersion.androidApp);
            tv_update.setText(string);
            rl_update.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the row keeps its space in the layout.
            rl_update.setVisibility(View.INVISIBLE);
        }
    }

    private AppVersion mAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        setTitle(getString(R.string.setting_app_version));
        setStatusBarColor(R.color.c_1c1c1e);

        tv_version = findViewById(R.id.tv_version);
        tv_update = findViewById(R.id.tv_update);

        rl_update = findViewById(R.id.rl_update);

        mAppVersion = TOIData.getInstance().getAppVersion();
        // Published before the worker thread starts, so handleMessage compares against this
        // activity's data.
        TOIApplication.store_version = mAppVersion.androidApp;

        mAppVersionCheck = new appVersionCheck();
        mAppVersionCheck.start();
    }

    private appVersionCheck mAppVersionCheck;

    public class appVersionCheck extends Thread {
        @Override
        public void run() {
            TOILog.d("getPackageName = " + getPackageName());
            PackageInfo i = null;
            try {
                i = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Assigned before the message is sent, so handleMessage never sees it unset on
                // this path.
                device_version = i.versionName;
                mVersionCheckHandler.sendEmptyMessage(0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void clickUpdate(View view) {
        TOILog.d("");
        try {
            // An ActivityNotFoundException, thrown when nothing can open the store URL, is only
            // logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAppVersion.androidAppUrl)));
        } catch (ActivityNotFoundException ex) {
            TOILog.d("");
        }
    }
}
