/*
 * Restyles Android date and time pickers by reaching into NumberPicker internals through
 * reflection. pickerCustomFont walks a DatePicker or TimePicker view tree down to its NumberPicker
 * spinners and sets a typeface on both the wheel paint and the child text views.
 * setDateDividerColor finds the day, month and year spinners by framework id and passes each to
 * setPickerDividerColor, which swaps the divider drawable for a solid colour. setPickerText
 * applies a typeface to one NumberPicker. The methods keep no state, and a missing internal field
 * is caught rather than passed to the caller.
 */
package com.mimera.scale.cn.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * 화면 공통 Utils
 */
public class DialogUtil {

    /**
     * Takes either a DatePicker or a TimePicker, and the view type decides which branches run. The
     * first child of v must be a LinearLayout whose own first child holds the spinners.
     */
    public void pickerCustomFont(View v, Typeface face) {

        LinearLayout layout;
        NumberPicker minutePicker = null;
        // Casting a TimePicker to DatePicker throws ClassCastException, which sends it to the
        // TimePicker cast below. Any other view type also fails that second cast, and that
        // exception leaves the method.
        try {
            layout = (LinearLayout) ((DatePicker) v).getChildAt(0);
        } catch (Exception e) {
            layout = (LinearLayout) ((TimePicker) v).getChildAt(0);
        }

        // For a TimePicker only: the NumberPicker at index 1 of its first child is restyled here,
        // as well as the spinners handled by the loop further down.
        if (layout.getParent() instanceof TimePicker) {
            LinearLayout l = (LinearLayout) ((TimePicker) v).getChildAt(0);
            if (l.getChildAt(1) instanceof NumberPicker) {
                minutePicker = (NumberPicker) l.getChildAt(1);
            }
            if (null != minutePicker) {
                final int count = minutePicker.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = minutePicker.getChildAt(i);
                    // The wheel paint gets the typeface before the EditText cast, so a child that
                    // is not an EditText still leaves the paint changed; the cast then throws and
                    // invalidate is skipped for that child. getDeclaredField on getClass() finds
                    // the field only when the picker's own class declares it, so a NumberPicker
                    // subclass is left unchanged.
                    try {
                        Field selectorWheelPaintField = minutePicker.getClass().getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(minutePicker)).setTypeface(face);
                        ((EditText) child).setTypeface(face);
                        minutePicker.invalidate();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Index 0 of layout must be a LinearLayout, or a ClassCastException escapes the method
        // here. Only its first three children are tried.
        LinearLayout s = (LinearLayout) layout.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            try {
                NumberPicker numberPicker;
                // getChildAt returns null past the last child, so a container with fewer than
                // three children just skips those indexes. A child that is not a NumberPicker
                // throws ClassCastException, which the outer catch swallows.
                if (null != ((NumberPicker) s.getChildAt(i))) {
                    numberPicker = ((NumberPicker) s.getChildAt(i));
                } else {
                    continue;
                }
                final int childCount = numberPicker.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View child = numberPicker.getChildAt(j);
                    try {
                        Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(numberPicker)).setTypeface(face);
                        ((EditText) child).setTypeface(face);
                        numberPicker.invalidate();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resolves the framework ids of the day, month and year spinners at run time, since they are
     * looked up by name in the android package.
     */
    public void setDateDividerColor(DatePicker picker, int color) {
        Resources systemResources = Resources.getSystem();
        int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
        int monthSpinnerId = systemResources.getIdentifier("month", "id", "android");
        int yearSpinnerId = systemResources.getIdentifier("year", "id", "android");

        // findViewById returns null when an id is missing (calendar mode, or a platform without
        // these spinners); setPickerDividerColor leaves a null picker as it is.
        NumberPicker dayPicker = picker.findViewById(daySpinnerId);
        NumberPicker monthPicker = picker.findViewById(monthSpinnerId);
        NumberPicker yearPicker = picker.findViewById(yearSpinnerId);
        setPickerDividerColor(dayPicker, color);
        setPickerDividerColor(monthPicker, color);
        setPickerDividerColor(yearPicker, color);

    }

    /**
     * Replaces the private mSelectionDivider drawable with a solid colour. If the field name is
     * not present, or the picker is null, nothing happens and no error is raised.
     */
    public void setPickerDividerColor(NumberPicker picker, int color) {
        // Scans the fields declared on NumberPicker itself rather than on the picker's runtime
        // class, so subclasses are handled too. The new drawable is only stored and shows when the
        // picker next draws.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider") && picker != null) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the typeface on the wheel paint and on every TextView child, which includes EditText. A
     * missing field is printed and the children are still updated. picker must be non-null, and
     * nothing here calls invalidate.
     */
    public void setPickerText(NumberPicker picker, Typeface paintTypeface) {
        Field f = null;
        try {
            f = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            f.setAccessible(true);
            ((Paint) f.get(picker)).setTypeface(paintTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(paintTypeface);
            }
        }
    }
}
