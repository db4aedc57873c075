/*
 * Builds a compound input from an inflated layout: a title, an EditText and an underline view
 * whose colour follows focus. The constructors inflate first and, when XML attributes are given,
 * then fill the title, text and hint from them. Each text change updates an optional length
 * counter and clear button, then forwards the whole text to the activity given by setListener.
 * Touches on the field or its container pull focus to the container, and focus events from either
 * one recolour the underline.
 */
package com.mimera.scale.cn.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;

/**
 * 밑줄이 있는 Edit Text
 */
public class TOIDarkUnderLineEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Nothing in this class assigns mClearButton, so the
     * clear-button code only acts if it is set from somewhere else.
     */
    private View mView                            = null;
    private TextView mTitleTextView               = null;
    private EditText mEditText                    = null;
    private Button mClearButton                   = null;
    private View mUnderLineView                   = null;
    private TextView mTextUnit                    = null;
    private TextView mTextCount                   = null;

    private ClickListener mClickListener          = null;
    private TextWatcherListener mTextWatcherListener          = null;
    private Activity mActivity                    = null;

    public TOIDarkUnderLineEditText(Context context) {
        super(context);
        initView();
    }

    public TOIDarkUnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    public TOIDarkUnderLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        getAttrs(attrs, defStyleAttr);
    }

    public interface ClickListener {
        public void clickTOIUnderLineEditText();
    }

    /**
     * The activity must implement TextWatcherListener, because it is cast to that type here. From
     * then on it receives every text change.
     */
    public void setListener(Activity _activity) {
        mTextWatcherListener   = (TextWatcherListener)_activity;
        mActivity = _activity;
    }

    public interface TextWatcherListener {
        public void textWatcherListener(String str);
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added here, so mView is the only
        // child of this LinearLayout.
        mView = inflater.inflate(R.layout.layout_toi_dark_underline_edittext, this, false);

        addView(mView);

        mTitleTextView    = mView.findViewById(R.id.titleTextView);
        mEditText         = mView.findViewById(R.id.underLineEditText);
        mUnderLineView    = mView.findViewById(R.id.underLineView);

        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
        mEditText.setOnFocusChangeListener(this);
        // The field and the container are both focusable in touch mode and share this class's
        // touch and focus listeners.
        mEditText.setFocusableInTouchMode(true);

        mView.setOnTouchListener(this);
        mView.setOnFocusChangeListener(this);
        mView.setFocusableInTouchMode(true);
    }

    public void setTextCount(boolean isText) {

        // The counter view is looked up only here, so onTextChanged shows counts only after this
        // has been called with true.
        mTextCount = mView.findViewById(R.id.tv_text_count);

        if(isText)
        {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(20);
            // Replaces any filters the field already had with a single 20-character cap, the same
            // 20 that the counter prints.
            mEditText.setFilters(FilterArray);

            mTextCount.setVisibility(VISIBLE);
        }
        else
            mTextCount.setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only a button that is not GONE is toggled: it becomes visible when there is text and
        // INVISIBLE when the field is empty.
        if(mClearButton != null &&  mClearButton.getVisibility() != View.GONE) {
            if(charSequence.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.INVISIBLE);
            }
        }

        if(mTextCount != null && mTextCount.getVisibility() != View.GONE) {
            // For five characters this reads "5/20". The count appears on the next change, not at
            // the moment setTextCount turns the view on.
            String text=charSequence.length()+"/"+20;
            mTextCount.setText(text);
        }

        if(mTextWatcherListener != null) {
            // Sends the field's full text, not just the changed range. Text set from XML
            // attributes in the constructor arrives before any listener exists, so it is never
            // forwarded.
            mTextWatcherListener.textWatcherListener(mEditText.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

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
        if(text == null) {
            text = "";
        }
        mEditText.setText(text);

        // 힌트
        String hint = typedArray.getString(2);
        if(hint == null) {
            // A missing hint becomes two spaces instead of staying unset.
            mEditText.setHint("  ");
        } else {
            mEditText.setHint(hint);
        }

        // The array is recycled after all three reads and must not be used after this point.
        typedArray.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false keeps the touched view's own handling, such as placing the cursor.
        mView.requestFocus();
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus) {
            // Both the field and the container call this, so the colour shows whichever focus
            // event came last.
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_929292));
        } else {
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_3c3c3c));
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void showClearButton() {

        if(mClearButton != null) {
            // Setting INVISIBLE rather than GONE makes the button eligible for onTextChanged,
            // which then shows it only while there is text.
            mClearButton.setVisibility(View.INVISIBLE);
        }
    }
}
