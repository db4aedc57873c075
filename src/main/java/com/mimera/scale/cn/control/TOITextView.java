/*
 * Text view that applies one of four typefaces, named in layout XML by the first attribute of its
 * TOITextView styleable or set later through setCustomFont. Each typeface is built once and cached
 * in static fields of TOIApplication, so all instances share it. The Roboto faces come from system
 * font files, and the Noto faces from the app's font resources.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApplication;

public class TOITextView extends AppCompatTextView{

	private final String ROBOTOREGULAR = "/system/fonts/Roboto-Regular.ttf";
	private final String ROBOTOMEDIUM = "/system/fonts/Roboto-Medium.ttf";

	/**
	 * When created from code, the view keeps its default typeface and font padding.
	 */
	public TOITextView(Context context) {
		super(context);
	}

	public TOITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
		setIncludeFontPadding(false);
	}

	public TOITextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setCustomFont(context, attrs);
		setIncludeFontPadding(false);
	}

	/**
	 * Reads index 0 of the styleable, then recycles the TypedArray as TypedArray requires.
	 */
	private void setCustomFont(Context context, AttributeSet attrs) {
		final TypedArray array = context.obtainStyledAttributes(attrs,
		R.styleable.TOITextView);
		final String customFont = array.getString(0);
		try {
			customFont.length();
		} catch (NullPointerException e) {
		}
		setCustomFont(context, customFont);
		array.recycle();
	}

	/**
	 * Matches the name by substring in the order below and caches the typeface on first use. A
	 * null name throws inside the try, so the method returns false and leaves the typeface
	 * unchanged; any failure while loading does the same. A name that matches none of the four
	 * passes null to setTypeface and returns true.
	 */
	public boolean setCustomFont(Context context, String customFont) {

		Typeface tf = null;

		try {
			if(customFont.indexOf("Roboto-Regular") > -1) {

				if( TOIApplication.roboto_regular == null ) {
					TOIApplication.roboto_regular = Typeface.createFromFile(ROBOTOREGULAR);
				}
				tf = TOIApplication.roboto_regular;

			} else if(customFont.indexOf("Roboto-Medium") > -1) {

				if( TOIApplication.roboto_medium == null ) {
					TOIApplication.roboto_medium = Typeface.createFromFile(ROBOTOMEDIUM);
				}
				tf = TOIApplication.roboto_medium;

			} else if(customFont.indexOf("NotoSansCJKkr-Medium") > -1) {

				if( TOIApplication.notosans_medium == null ) {
					TOIApplication.notosans_medium = ResourcesCompat.getFont(getContext(), R.font.notosankr);
				}
				tf = TOIApplication.notosans_medium;

			} else if(customFont.indexOf("NotoSansCJKkr-Bold") > -1) {

				if( TOIApplication.notosans_bold == null ) {
					TOIApplication.notosans_bold = ResourcesCompat.getFont(getContext(), R.font.notosankr_b);
				}
				tf = TOIApplication.notosans_bold;

			}

		} catch (Exception e) {
			return false;
		}

		setTypeface(tf);

		return true;
	}

}
