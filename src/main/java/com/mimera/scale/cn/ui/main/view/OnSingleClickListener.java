package com.mimera.scale.cn.ui.main.view;

import android.os.SystemClock;
import android.view.View;

import com.mimera.scale.cn.ui.TOIBaseActivity;

/**
 * Click listener that drops a click coming within TOIBaseActivity.MIN_CLICK_INTERVAL of the
 * previous one, the rule of TOIBaseActivity.checkDoubleClick, kept per listener.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;
        // 중복클릭 아닌 경우
        if (elapsedTime > TOIBaseActivity.MIN_CLICK_INTERVAL) {
            onSingleClick(v);
        }
    }
}
