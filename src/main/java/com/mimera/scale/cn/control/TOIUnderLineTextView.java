/*
 * A read-only row that pairs with the edit-text widget: a title, a TextView value and an
 * underline, with an optional unit label. Only the inner clickable row listens for input. A touch
 * on it fires the ClickListener once per tap and asks this widget for focus. That row's focus
 * changes recolour the title and underline with the same colour pairs as the edit-text widget. The
 * initial title, text and hint come from the same XML attribute indexes.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;

public class TOIUnderLineTextView extends LinearLayout implements View.OnTouchListener, View.OnFocusChangeListener{

    private View mView;
    private ClickListener mClickListener = null;
    private TextView mTitleTextView;
    private TextView mTextView;
    private View mUnderLineView;
    private TextView mTextUnit;
    public TOIUnderLineTextView(Context context) {
        super(context);
        initView();
    }

    public TOIUnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    public TOIUnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        getAttrs(attrs, defStyleAttr);
    }
    /**
     * tv_unit is looked up on every call; true shows it with the given text, and false sets it
     * GONE so it takes no space.
     */
    public void setUnitText(boolean b, String unit){
        mTextUnit = mView.findViewById(R.id.tv_unit);
        if(b) {
            mTextUnit.setVisibility(VISIBLE);
            mTextUnit.setText(unit);
        }else{
            mTextUnit.setVisibility(GONE);
        }
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.layout_toi_underline_textview, this, false);
        addView(mView);

        // Touch and focus listeners sit on this inner row alone, so the highlight follows the
        // row's focus, not the outer widget's.
        LinearLayout linearLayout = mView.findViewById(R.id.clickLinearLayout);
        mTitleTextView = mView.findViewById(R.id.titleTextView);
        mTextView = mView.findViewById(R.id.underLineTextView);
        mUnderLineView = mView.findViewById(R.id.underLineView);
        linearLayout.setOnTouchListener(this);
        linearLayout.setOnFocusChangeListener(this);
        linearLayout.setFocusableInTouchMode(true);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UnderLine);
        setTypeArray(a);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UnderLine, defStyle, 0);
        setTypeArray(a);
    }

    /**
     * Uses the same indexes as the edit-text widget (4 title, 0 text, 2 hint), but a missing text
     * is passed through with no default; a missing hint still becomes two spaces.
     */
    private void setTypeArray(TypedArray a) {
        String optValue = a.getString(4);
        mTitleTextView.setText(optValue);

        optValue = a.getString(0);
        mTextView.setText(optValue);

        optValue = a.getString(2);
        if(optValue == null) {
            mTextView.setHint("  ");
        } else {
            mTextView.setHint(optValue);
        }

        a.recycle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // This runs for every touch event of a gesture (down, move, up); the listener fires on the
        // down alone, once per tap. Returning false lets the event continue.
        if (view.getId() == R.id.clickLinearLayout) {

            if (mClickListener != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mClickListener.clickTOIUnderLineTextView();
            }

            // Focus is requested on the whole widget rather than on the row that carries the focus
            // listener.
            requestFocus();

        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

        if(b){
            mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.font_313131));

            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_313131));
        } else {
            mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.font_bebebe));
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_f2f2f2));
        }

    }

    public interface ClickListener {
        void clickTOIUnderLineTextView();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, because onTouch checks for
     * null.
     */
    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public TextView getTextView() {
        return mTextView;
    }

}
