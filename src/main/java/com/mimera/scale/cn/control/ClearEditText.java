/*
 * Registers the field as its own touch, focus and text listener, so the three callbacks keep one
 * right-hand icon in step. Focus changes and text edits decide whether the icon shows, and touches
 * over it are consumed, with a release there emptying the text. Clearing goes through setText, so
 * onTextChanged then hides the icon again.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Edit field that shows a clear button on its right while it has focus and text; a tap on the
 * button empties the field.
 */
public class ClearEditText extends TOIEditTextView implements TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable at its own bounds, so without these the icon would
        // have no size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);

        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        // Only the right slot is ever set; the other three are cleared on each call, and onTouch
        // reads slot 2 to know whether the icon shows.
        setCompoundDrawables(null, null, visible ? mClearDrawable : null, null);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch that ends on the button clears the text; others go on to the field.
        if (getCompoundDrawables()[2] != null
                && motionEvent.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
            // Down and move events in the strip are consumed too, so the field does not act on
            // them; only the release clears. The strip is the icon's width left of the right
            // padding: width 600, padding 20 and icon 48 give x above 532.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setText(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made while unfocused, such as text set from code, leave the icon hidden until
        // focus returns.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
