/*
 * Shows a translucent full-screen dialog where the user picks a height with two number pickers,
 * one for the whole part and one for a single decimal digit, and returns it as a string such as
 * "170.5". Callers create it with a DialogListener and may call setRealValue before the first show
 * so that onCreate can preset the pickers. OK then calls clickOKDialogListener and Cancel calls
 * clickCancelDialogListener; both dismiss the dialog. The whole-number range comes from the shared
 * TOIData HeightUnit: 30–250 for cm and 1–8 for ft. setUnit skips views that are still null, but
 * setData expects the pickers to exist, so it only works after onCreate.
 */
package com.mimera.scale.cn.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.util.DialogUtil;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.UnitUtil;

public class TOIHeightDialog extends Dialog
{

    private Button mRightButton = null;
    private Button mLeftButton = null;

    private DialogListener mDialogListener = null;

    private Context mContext;

    private NumberPicker mHeightNumberPicker = null;
    private NumberPicker mHeightSubNumberPicker = null;

    private TextView mUnit = null;

    public interface DialogListener
    {
        void clickOKDialogListener(String selectedStr);

        void clickCancelDialogListener();
    }

    private String[] mPickerValue = new String[]{"cm", "ft"};

    /**
     * Height used to preset the pickers when the dialog is created; 0 counts as unset, and
     * onCreate then starts from 160 cm.
     */
    private float inputValue = 0f;


    public TOIHeightDialog(Context context, DialogListener dialogListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.mDialogListener = dialogListener;

        this.mContext = context;

    }

    /**
     * Call this before the dialog is first shown, because onCreate reads inputValue only once,
     * while it builds the pickers.
     */
    public void setRealValue(float value)
    {
        this.inputValue = value;
    }

    /**
     * Splits a decimal string over the two pickers by scaling it by ten: "170.5" gives f = 1705,
     * so the whole picker gets 170 and the digit picker gets (int)(1705 % 10) = 5. Only one
     * decimal digit can be shown, and a string that is not a number makes parseFloat throw
     * NumberFormatException.
     */
    public void setData(String selectedStr) {

        if (selectedStr != null && selectedStr.length() > 0) {

            TOILog.d("selectedStr = " + selectedStr);

            float height = Float.parseFloat(selectedStr);

            TOILog.d("height = " + height);

            float f = height * 10;

            mHeightNumberPicker.setValue((int) (f / 10));
            mHeightSubNumberPicker.setValue((int) (f % 10));
        }
    }

    /**
     * Re-applies the unit label and the whole-number range after HeightUnit changes, and leaves
     * the digit picker at 0–9. A unit other than cm or ft keeps the previous range.
     */
    public void setUnit() {
        if (mUnit != null) {
            mUnit.setText(TOIData.getInstance().HeightUnit);
        }

        if (mHeightNumberPicker != null) {
            if (TOIData.getInstance().HeightUnit.equals("cm")) {
                mHeightNumberPicker.setMinValue(30);
                mHeightNumberPicker.setMaxValue(250);
            } else if (TOIData.getInstance().HeightUnit.equals("ft")) {
                mHeightNumberPicker.setMinValue(1);
                mHeightNumberPicker.setMaxValue(8);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window's attributes, here to dim the content behind
        // the dialog by half.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_toi_height);

        mUnit = findViewById(R.id.tv_unit);

        //숫자픽커

        mHeightNumberPicker = findViewById(R.id.hightNumberPicker);
        mHeightSubNumberPicker = findViewById(R.id.hightSubNumberPicker);

        float fixValue = 0f;

        DialogUtil dialogUtil = new DialogUtil();

        // Both pickers get the same font and divider colour through DialogUtil.
        dialogUtil.setPickerText(mHeightNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        dialogUtil.setPickerDividerColor(mHeightNumberPicker, mContext.getResources().getColor(R.color.c_313131));

        dialogUtil.setPickerText(mHeightSubNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        dialogUtil.setPickerDividerColor(mHeightSubNumberPicker, mContext.getResources().getColor(R.color.c_313131));

        // A value of 0 means no value was given, so 160 cm is passed through UnitUtil.convertHeight
        // as the starting height.
        if (this.inputValue==0f) {
            fixValue = Float.parseFloat(UnitUtil.convertHeight(mContext, 160f));
        } else {
            fixValue = Float.parseFloat(UnitUtil.convertHeight(mContext, this.inputValue));
        }

        mUnit.setText(TOIData.getInstance().HeightUnit);

        // The ranges are set before setValue below, because NumberPicker keeps a value inside its
        // current min–max range.
        if (TOIData.getInstance().HeightUnit.equals("cm")) {
            mHeightNumberPicker.setMinValue(30);
            mHeightNumberPicker.setMaxValue(250);
        } else if (TOIData.getInstance().HeightUnit.equals("ft")) {
            mHeightNumberPicker.setMinValue(1);
            mHeightNumberPicker.setMaxValue(8);
        }

        mHeightSubNumberPicker.setMinValue(0);
        mHeightSubNumberPicker.setMaxValue(9);

        // Uses the same scale-by-ten split as setData: a fixValue of 160.0 gives f = 1600, so the
        // whole part is 160 and the digit is 0.
        float f = fixValue * 10;

        mHeightNumberPicker.setValue((int)(f / 10));
        mHeightSubNumberPicker.setValue((int)(f % 10));

        //오케이
        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // Joins the two picker values with a dot, e.g. 170 and 5 give "170.5". The dialog
                // is dismissed whether or not a listener is set.
                if(mDialogListener != null)
                    mDialogListener.clickOKDialogListener(mHeightNumberPicker.getValue() + "." + mHeightSubNumberPicker.getValue());

                dismiss();
            }
        });

        //취소
        mLeftButton = findViewById(R.id.leftButtonDialog);
        mLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel reports no value and closes the dialog even when no listener is set.
                if(mDialogListener != null)
                    mDialogListener.clickCancelDialogListener();

                dismiss();
            }
        });
    }

    /**
     * Calls super.show() only when the dialog is not already visible, so repeated calls do not
     * re-show the window.
     */
    @Override
    public void show()
    {
        if (isShowing() == false)
        {
            super.show();
        }
    }
}
