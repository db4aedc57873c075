/*
 * A compound input row: a title, an EditText and an underline strip, inflated from one layout and
 * styled from XML attributes. Each text change is pushed to three places: the clear button's
 * visibility, an optional "n/20" counter, and a TextWatcherListener activity. A touch on the field
 * or its container moves focus to the container. Focus changes switch the title and underline
 * between a dark colour pair and a light one. setTextCount must run before the counter shows
 * anything, and setListener must run before any text is forwarded.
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

public class TOIUnderLineEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private View mView;
    private EditText mEditText;
    private Button mClearButton;
    private ClickListener mClickListener = null;
    private TextWatcherListener mTextWatcherListener = null;
    private TextView mTitleTextView;
    private View mUnderLineView;
    /**
     * Looked up only in setTextCount, so it stays null, and the counter is never updated, until
     * that method has run.
     */
    private TextView mTextCount;

    private TextView mTextUnit;

    private Activity mActivity = null;

    public TOIUnderLineEditText(Context context) {
        super(context);
        initView();
    }

    public TOIUnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    public TOIUnderLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        getAttrs(attrs, defStyleAttr);
    }

    /**
     * The activity must implement TextWatcherListener or this cast throws ClassCastException;
     * after this it receives the full text on every change.
     */
    public void setListener(Activity listener) {

        mTextWatcherListener = (TextWatcherListener)listener;
        mActivity = listener;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added by hand, so mView is this layout's child
        // and the root for every later findViewById.
        mView = inflater.inflate(R.layout.layout_toi_underline_edittext, this, false);
        addView(mView);

        mTitleTextView = mView.findViewById(R.id.titleTextView);
        mEditText = mView.findViewById(R.id.underLineEditText);
        mUnderLineView = mView.findViewById(R.id.underLineView);
        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.setFocusableInTouchMode(true);
        // The container is also made focusable in touch mode so that onTouch can move focus to it.
        mView.setOnTouchListener(this);
        mView.setOnFocusChangeListener(this);
        mView.setFocusableInTouchMode(true);
    }

    public void setTextCount(boolean value){
        mTextCount = mView.findViewById(R.id.tv_text_count);
        if(value){
            InputFilter[] FilterArray = new InputFilter[1];
            // Replaces any filters already on the field, so input stops at 20 characters, matching
            // the "/20" shown by the counter; passing false only hides the counter and leaves an
            // earlier filter in place.
            FilterArray[0] = new InputFilter.LengthFilter(20);
            mEditText.setFilters(FilterArray);
            mTextCount.setVisibility(View.VISIBLE);
        }else {
            mTextCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (mClearButton != null && mClearButton.getVisibility() != GONE) {
            if (charSequence.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.INVISIBLE);
            }
        }

        // Runs only once setTextCount(true) has made the counter visible; typing "abc" then shows
        // "3/20".
        if(mTextCount != null && mTextCount.getVisibility() != GONE){
            mTextCount.setText(charSequence.length() + "/20");
        }

        if (mTextWatcherListener != null) {
            // Sends the whole current text rather than the changed range. The setText in
            // setTypeArray also reaches here, but no listener can be set yet during construction.
            mTextWatcherListener.textWatcherListener(mEditText.getText()
                    .toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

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
     * Reads indexes 4, 0 and 2 of the UnderLine styleable as title, initial text and hint. A
     * missing text becomes empty and a missing hint becomes two spaces. recycle must come last
     * because the array cannot be read after it.
     */
    private void setTypeArray(TypedArray a) {
        String optValue = a.getString(4);
        mTitleTextView.setText(optValue);

        optValue = a.getString(0);
        if (optValue == null) {
            optValue = "";
        }
        mEditText.setText(optValue);

        optValue = a.getString(2);
        if(optValue == null) {
            mEditText.setHint("  ");
        } else {
            mEditText.setHint(optValue);
        }

        a.recycle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // after focus is requested.
        mView.requestFocus();
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

        // One handler serves both the field and the container: dark title and underline when a
        // view gains focus, light ones when it loses it.
        if(b){
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_313131));
            mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.font_313131));
        } else{
            mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.font_bebebe));
            mUnderLineView.setBackgroundColor(getContext().getResources().getColor(R.color.c_f2f2f2));
        }

    }

    public EditText getEditText() {
        return mEditText;
    }

    public void showClearButton() {
        if (mClearButton != null) {
            mClearButton.setVisibility(View.INVISIBLE);
        }
    }


    public interface ClickListener {
        void clickTOIUnderLineEditText();
    }

    public interface TextWatcherListener {
        void textWatcherListener(String textData);
    }
}
