package com.mimera.scale.cn.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks whether any of the app's activities is on screen, and which one was resumed last.
 * TOIApplication registers it; the push receiver asks it where a refresh should go.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private int mResumed = 0;
    private String mTopActivity;

    public static Foreground init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isBackground() {
        return mResumed <= 0;
    }

    /**
     * Class name of the activity resumed last, the one on screen while the app is in front.
     */
    public String topActivityCheck(Context context) {
        return mTopActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed++;
        mTopActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
