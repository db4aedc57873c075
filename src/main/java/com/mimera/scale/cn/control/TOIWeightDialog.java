/*
 * A dimmed dialog for entering a weight to one decimal place, using two NumberPickers: a
 * whole-number part and a tenths part. The unit label and the whole-number range come from the
 * weight unit held in the TOIData singleton. The initial whole value is 50 passed through
 * UnitUtil.convertWeight. OK returns "whole.tenths" to the DialogListener and Cancel reports a
 * cancel; both dismiss. The pickers exist only after onCreate, which runs on the first show.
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
import com.mimera.scale.cn.util.UnitUtil;

public class TOIWeightDialog extends Dialog {

    private Button mRightButton = null;
    private Button mLeftButton = null;
    private DialogListener mDialogListener = null;
    private Context mContext;
    private NumberPicker mWeightNumberPicker = null;
    private NumberPicker mWeightSubNumberPicker = null;

    public TOIWeightDialog(Context context, DialogListener dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mDialogListener = dialogListener;
        mContext = context;
    }

    /**
     * Splits a decimal string into a whole part and tenths. For "72.5", x = 725, the whole part is
     * 725 / 10 = 72 and the tenths are 725 % 10 = 5. The pickers are assigned only in onCreate, so
     * this must be called after show(), and a non-numeric value throws NumberFormatException.
     */
    public void setData(String value) {
        if (value != null && value.length() > 0) {
            float x = Float.parseFloat(value) * 10;

            mWeightNumberPicker.setValue((int)(x / 10));
            mWeightSubNumberPicker.setValue((int)(x % 10));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_toi_height);
        TextView textView = findViewById(R.id.tv_unit);
        textView.setText(mContext.getString(R.string.profile_reg_now_weight));

        TextView textView1 = findViewById(R.id.tv_unit);
        // The unit label shows the weight unit stored in the TOIData singleton.
        textView1.setText(TOIData.getInstance().WeightUnit);

        mWeightNumberPicker = findViewById(R.id.hightNumberPicker);
        mWeightSubNumberPicker = findViewById(R.id.hightSubNumberPicker);
        DialogUtil util = new DialogUtil();
        util.setPickerText(mWeightNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        util.setPickerDividerColor(mWeightNumberPicker, mContext.getResources().getColor(R.color.c_313131));
        util.setPickerText(mWeightSubNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        util.setPickerDividerColor(mWeightSubNumberPicker, mContext.getResources().getColor(R.color.c_313131));

        // The default start is 50 run through UnitUtil.convertWeight; only its whole part reaches
        // the picker at the setValue below.
        float value = 50;
        value = Float.parseFloat(UnitUtil.convertWeight(mContext, value));

        // The upper bound depends on which of three unit settings matches the stored unit,
        // compared without case: 200, 440 or 330, each with a minimum of 1.
        if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(mContext.getString(R.string.setting_weight_unit_value1))) {
            mWeightNumberPicker.setMinValue(1);
            mWeightNumberPicker.setMaxValue(200);
        }else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(mContext.getString(R.string.setting_weight_unit_value2))) {
            mWeightNumberPicker.setMinValue(1);
            mWeightNumberPicker.setMaxValue(440);
        }else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(mContext.getString(R.string.setting_weight_unit_value3))) {
            mWeightNumberPicker.setMinValue(1);
            mWeightNumberPicker.setMaxValue(330);
        }

        // Tenths picker 0..9, which gives exactly one decimal place.
        mWeightSubNumberPicker.setMinValue(0);
        mWeightSubNumberPicker.setMaxValue(9);

        // Set after the range so the value is applied within the bounds chosen above.
        mWeightNumberPicker.setValue((int)value);

        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    // Joins the two pickers as "whole.tenths", so 72 and 5 give "72.5", the same
                    // form setData parses back.
                    mDialogListener.clickOKDialogListener(mWeightNumberPicker.getValue() + "." + mWeightSubNumberPicker.getValue());
                }
                TOIWeightDialog.this.dismiss();
            }
        });

        mLeftButton = findViewById(R.id.leftButtonDialog);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    mDialogListener.clickCancelDialogListener();
                }

                TOIWeightDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {

        // Skips super.show() while the dialog is already visible, so repeated calls do nothing.
        if (isShowing() == false) {
            super.show();
        }

    }

    public interface DialogListener {
        void clickOKDialogListener(String value);
        void clickCancelDialogListener();
    }
}
