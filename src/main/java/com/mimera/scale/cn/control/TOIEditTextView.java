/*
 * An AppCompatEditText that picks its typeface from a font name given in XML. The name is matched
 * by substring against four known fonts. Roboto faces load from system font files, and Noto Sans
 * CJK KR faces load from the app's font resources. Loaded typefaces are cached in static fields of
 * TOIApplication, so each is created once and shared by all instances.
 */
package com.mimera.scale.cn.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApplication;

public class TOIEditTextView extends AppCompatEditText {

    private final String ROBOTOREGULAR        = "/system/fonts/Roboto-Regular.ttf";
    private final String ROBOTOMEDIUM         = "/system/fonts/Roboto-Medium.ttf";

    /**
     * This constructor applies no custom font and keeps the font padding.
     */
    public TOIEditTextView(Context context) {
        super(context);
    }

    public TOIEditTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        setCustomFont(context, attrs);

        // Font padding is turned off after the font is applied.
        setIncludeFontPadding(false);
    }

    public TOIEditTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);

        setIncludeFontPadding(false);
    }

    private void setCustomFont(Context context, AttributeSet attrs){

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TOITextView);
        // Reads index 0 of R.styleable.TOITextView, which is null when the attribute is absent.
        String fontName = array.getString(0);

        try {
            fontName.length();
        } catch(NullPointerException ne) {
        }

        // With a null name, asset.indexOf throws inside the try, so the call returns false and no
        // typeface is set.
        setCustomFont(context, fontName);

        array.recycle();
    }

    public boolean setCustomFont(Context context, String asset){

        Typeface typeface = null;

        try
        {
            // This is a substring test, so "Roboto-Regular.ttf" also matches. Names are checked in
            // this order and the first match wins.
            if(asset.indexOf("Roboto-Regular") > -1)
            {
                if(TOIApplication.roboto_regular == null)
                    TOIApplication.roboto_regular = Typeface.createFromFile(ROBOTOREGULAR);

                typeface = TOIApplication.roboto_regular;
            }
            else if(asset.indexOf("Roboto-Medium") > -1)
            {
                if(TOIApplication.roboto_medium == null)
                    TOIApplication.roboto_medium = Typeface.createFromFile(ROBOTOMEDIUM);

                typeface = TOIApplication.roboto_medium;
            }
            else if(asset.indexOf("NotoSansCJKkr-Medium") > -1)
            {
                if(TOIApplication.notosans_medium == null)
                    TOIApplication.notosans_medium = ResourcesCompat.getFont(getContext(), R.font.notosankr);

                typeface = TOIApplication.notosans_medium;
            }
            else if(asset.indexOf("NotoSansCJKkr-Bold") > -1)
            {
                if(TOIApplication.notosans_bold == null)
                    TOIApplication.notosans_bold = ResourcesCompat.getFont(getContext(), R.font.notosankr_b);

                typeface = TOIApplication.notosans_bold;
            }
        }
        catch (Exception ex)
        {
            // A font file that fails to load, or a null name, ends here and leaves the current
            // typeface in place.
            return false;
        }

        // A name that matches none of the four leaves typeface null, which TextView treats as the
        // default face, and the method still returns true.
        setTypeface(typeface);

        return true;
    }
}
