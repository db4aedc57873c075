/*
 * A TextView that can draw an outline around its text by painting it twice: first stroked in the
 * outline color, then filled in its normal colors. The two constructors that take attributes read
 * the outline settings and font name from XML; the one-argument constructor skips this, so the
 * view has no stroke. Fonts are chosen by substring and stored in TOIApplication's static fields,
 * so each loads at most once per process.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApplication;

public class OutlineTextView extends AppCompatTextView {

    /**
     * Absolute system font paths; where a file is missing, createFromFile throws, the exception is
     * caught and setCustomFont returns false.
     */
    private final String ROBOTOREGULAR = "/system/fonts/Roboto-Regular.ttf";
    private final String ROBOTOMEDIUM = "/system/fonts/Roboto-Medium.ttf";

    private int mStrokeColor;
    private boolean hasStroke = false;
    private float mStrokeWidth = 0.0f;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Matches by substring, e.g. "fonts/Roboto-Medium.ttf" selects Roboto-Medium. With no match,
     * null is passed to setTypeface and true is returned. A null asset throws inside the try, so
     * it returns false without touching the typeface.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface = null;

        try {
            if (asset.indexOf("Roboto-Regular") > -1) {
                if (TOIApplication.roboto_regular == null) {
                    TOIApplication.roboto_regular = Typeface.createFromFile(ROBOTOREGULAR);
                }
                typeface = TOIApplication.roboto_regular;
            } else if (asset.indexOf("Roboto-Medium") > -1) {
                if (TOIApplication.roboto_medium == null) {
                    TOIApplication.roboto_medium = Typeface.createFromFile(ROBOTOMEDIUM);
                }
                typeface = TOIApplication.roboto_medium;
            } else if (asset.indexOf("NotoSansCJKkr-Medium") > -1) {
                if (TOIApplication.notosans_medium == null) {
                    TOIApplication.notosans_medium = ResourcesCompat.getFont(getContext(), R.font.notosankr);
                }
                typeface = TOIApplication.notosans_medium;
            }else if (asset.indexOf("NotoSansCJKkr-Bold") > -1) {
                if (TOIApplication.notosans_bold == null) {
                    TOIApplication.notosans_bold = ResourcesCompat.getFont(getContext(), R.font.notosankr_b);
                }
                typeface = TOIApplication.notosans_bold;
            }

        } catch (Exception e) {
            return false;
        }

        this.setTypeface(typeface);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasStroke) {
            // The full ColorStateList is saved, not one color, so state-dependent text colors come
            // back intact after the outline pass.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            // Restores fill style and the original colors before the shared super.onDraw below,
            // which paints the fill over the outline.
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }

        // Runs in both cases; with a stroke it is the second, fill pass.
        super.onDraw(canvas);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Defaults when an attribute is absent: no stroke, width 0, white outline.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        hasStroke = ta.getBoolean(R.styleable.OutlineTextView_hasStroke, false);
        mStrokeWidth = ta.getFloat(R.styleable.OutlineTextView_strokeWidth, 0.0f);
        mStrokeColor = ta.getColor(R.styleable.OutlineTextView_strokeColor, Color.WHITE);
        String setFont = ta.getString(R.styleable.OutlineTextView_setFont);
        try {
            int length = setFont.length();
        } catch (NullPointerException e) {
        }

        // setFont is null when the attribute is absent, and setCustomFont then returns false with
        // the typeface unchanged.
        setCustomFont(context, setFont);
        // Recycled only after every attribute has been read.
        ta.recycle();
    }
}
