/*
 * A Toast that shows the error layout instead of the default view; setText fills the message and
 * also sets a long duration and bottom, full-width placement.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimera.scale.cn.R;

public class CustomToast extends Toast {
    private TextView mTextView;

    public CustomToast(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_toast_error, null);
        mTextView = v.findViewById(R.id.tv_toast_message);
        setView(v);
    }

    /**
     * Duration and gravity are set here rather than in the constructor, so they apply only if this
     * is called before show.
     */
    public void setText(String text) {
        mTextView.setText(text);
        setDuration(Toast.LENGTH_LONG);
        setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
    }
}
