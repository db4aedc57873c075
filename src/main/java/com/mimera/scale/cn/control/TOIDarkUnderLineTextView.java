/*
 * Shows read-only text under a title, with an underline whose colour follows focus and an optional
 * unit label. The constructors inflate the layout and then, if XML attributes are given, apply the
 * title, text and hint. Only the click row inside the layout gets touch and focus listeners. A
 * touch on that row calls the registered ClickListener and requests focus, and the row's focus
 * changes recolour the underline. Callers read or change the shown text through getTextView.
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

/**
 * 밑줄이 있는 TextView
 */
public class TOIDarkUnderLineTextView extends LinearLayout implements View.OnTouchListener, View.OnFocusChangeListener {

    private View mView                            = null;
    private TextView mTitleTextView               = null;
    private TextView mTextView                    = null;
    private View mUnderLineView                   = null;
    private TextView mTextUnit                    = null;

    private ClickListener mClickListener          = null;

    public TOIDarkUnderLineTextView(Context context) {
        super(context);
        initView();
    }

    public TOIDarkUnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    public TOIDarkUnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        getAttrs(attrs, defStyleAttr);
    }

    public interface ClickListener {
        void clickTOIUnderLineTextView();
    }

    /**
     * Looks up tv_unit on each call. The text is only applied when
     * the unit is shown.
     */
    public void setUnitText(boolean isText, String text) {

        mTextUnit = mView.findViewById(R.id.tv_unit);

        if(isText)
        {
            mTextUnit.setVisibility(VISIBLE);
            mTextUnit.setText(text);
        }
        else
            mTextUnit.setVisibility(GONE);
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added, which makes mView the only
        // child of this layout.
        mView = inflater.inflate(R.layout.layout_toi_dark_underline_textview, this, false);

        addView(mView);

        LinearLayout underLineLinearLayout = mView.findViewById(R.id.clickLinearLayout);
        mTitleTextView    = mView.findViewById(R.id.titleTextView);
        mTextView         = mView.findViewById(R.id.underLineTextView);
        mUnderLineView    = mView.findViewById(R.id.underLineView);

        underLineLinearLayout.setOnTouchListener(this);
        underLineLinearLayout.setOnFocusChangeListener(this);
        // The click row must be focusable in touch mode for a tap to give it focus and so trigger
        // onFocusChange.
        underLineLinearLayout.setFocusableInTouchMode(true);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UnderLine);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UnderLine, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        // 타이틀
        String title = typedArray.getString(4);
        mTitleTextView.setText(title);

        // 텍스트
        String text = typedArray.getString(0);
        // A null text here shows as empty, because TextView treats null that way.
        mTextView.setText(text);

        // 힌트
        String hint = typedArray.getString(2);
        if(hint == null) {
            // A missing hint becomes two spaces.
            mTextView.setHint("  ");
        } else {
            mTextView.setHint(hint);
        }

        typedArray.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the click row triggers the listener, on the down of each tap, and takes focus.
        // Returning false keeps the default touch handling.
        if (v.getId() == R.id.clickLinearLayout) {
            if(mClickListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                mClickListener.clickTOIUnderLineTextView();
            }
            requestFocus();
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus) {
            // Focus on the click row sets c_313131, and losing focus sets c_f2f2f2.
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_313131));
        } else {
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_f2f2f2));
        }
    }

    public void setClickListener(ClickListener _clickListener) {
        // Holds a single listener. A later call replaces it, and null stops the callbacks.
        mClickListener = _clickListener;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
