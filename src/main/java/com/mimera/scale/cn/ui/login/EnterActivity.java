/*
 * Shows the entry screen with a login link and a sign-up button, each of which opens its screen
 * and closes this one, while an image moves up and down behind them. Half a second after creation
 * a background thread sends ANI_CLOUD_UP to mAnimationHandler. From then on each animation's end
 * listener sends the opposite message, so cloudAniUp and cloudAniDown keep alternating. The
 * image's position carries over from one step to the next because each set keeps its end state.
 */
package com.mimera.scale.cn.ui.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOITextView;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.ViewUtil;

public class EnterActivity extends TOIBaseActivity {
    /**
     * Image moved by every animation method; it is found in onCreate before animStart runs, so it
     * is set by the time the first message arrives.
     */
    private ImageView mLoginMov;
    /**
     * Message codes for mAnimationHandler; only ANI_CLOUD, ANI_CLOUD_UP and ANI_CLOUD_DOWN have
     * cases in its switch.
     */
    private final static int ANI_CLOUD = 0;
    private final static int ANI_CLOUD_UP = 1;
    private final static int ANI_CLOUD_DOWN = 2;
    private final static int ANI_SHADOW_UP = 3;
    private final static int ANI_SHADOW_DOWN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);

        TOITextView loginBtn = findViewById(R.id.loginBtn);
        Button createBtn = findViewById(R.id.createBtn);
        mLoginMov = findViewById(R.id.iv_login_mov);

        loginBtn.setOnClickListener(onClickListener);
        createBtn.setOnClickListener(onClickListener);

        // Underlines the login text so it reads as a link next to the sign-up button.
        loginBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Called last so that mLoginMov is already looked up when the delayed message is handled.
        animStart();
    }

    private Handler mHandler;
    private Thread mThread;
    /**
     * Posts a task that runs after 500 ms and starts a thread whose only work is sending
     * ANI_CLOUD_UP. The message is still handled on the main thread, because mAnimationHandler was
     * created there when the activity was constructed.
     */
    private void animStart() {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mThread = new Thread() {
                    @Override
                    public void run() {
                        mAnimationHandler.sendEmptyMessage(ANI_CLOUD_UP);
                    }
                };
                mThread.start();
            }
        }, 500);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches finish this activity after starting the next screen, so pressing back
            // there does not come back to this one.
            int id = v.getId();
            switch ( id ) {
                case R.id.loginBtn://로그인
                    callActivity(EnterActivity.this, LoginActivity.class);
                    finish();
                    break;

                case R.id.createBtn://회원가입
                    callActivity( EnterActivity.this, ProvisionActivity.class);
                    finish();
                    break;

            }
        }
    };

    /**
     * Runs each animation step on the main thread, where view animations must be started. It
     * overrides dispatchMessage so the switch sees every message, and codes without a case are
     * dropped.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ANI_CLOUD:
                    cloudAni();
                    break;
                case ANI_CLOUD_UP:
                    cloudAniUp();
                    break;
                case ANI_CLOUD_DOWN:
                    cloudAniDown();
                    break;
            }
        }
    };

    /**
     * Single animation that repeats forever, reversing direction on each pass, with 3500 ms per
     * leg. Its listener does nothing, unlike the chained up and down pair.
     */
    private void cloudAni() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // getDimension returns a pixel value, negated so the translation moves the image upward;
        // ViewUtil.convertDpToPixel then turns it into the final offset.
        float topMargin = -getResources().getDimension(R.dimen.m8dp);
        float topPixel = ViewUtil.convertDpToPixel(topMargin, this);
        Animation topAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, topPixel);
        topAni.setDuration(3500);
        topAni.setRepeatMode(Animation.REVERSE);
        topAni.setRepeatCount(Animation.INFINITE);
        set.addAnimation(topAni);
        // Keeps the image at the end offset after the animation stops, so the next step starts
        // from there without a jump.
        set.setFillAfter(true);
        mLoginMov.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Moves the image from its resting place up to topPixel over 4000 ms, then sends
     * ANI_CLOUD_DOWN from the end listener. Together with cloudAniDown's 2500 ms, one full
     * up-and-down cycle takes 6500 ms.
     */
    private void cloudAniUp() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        float topMargin = -getResources().getDimension(R.dimen.m8dp);
        float topPixel = ViewUtil.convertDpToPixel(topMargin, this);
        Animation topAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, topPixel);
        topAni.setDuration(4000);
        set.addAnimation(topAni);
        set.setFillAfter(true);
        mLoginMov.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { mAnimationHandler.sendEmptyMessage(ANI_CLOUD_DOWN); }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Reverse of cloudAniUp: goes from topPixel back to 0 in 2500 ms, then sends ANI_CLOUD_UP to
     * close the loop. Its start offset must match cloudAniUp's end offset, which is why topPixel
     * is computed the same way in both.
     */
    private void cloudAniDown() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        float topMargin = -getResources().getDimension(R.dimen.m8dp);
        float topPixel = ViewUtil.convertDpToPixel(topMargin, this);
        Animation topAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, topPixel
                , Animation.ABSOLUTE, 0);
        topAni.setDuration(2500);
        set.addAnimation(topAni);
        set.setFillAfter(true);
        mLoginMov.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { mAnimationHandler.sendEmptyMessage(ANI_CLOUD_UP); }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }
}
