/*
 * A dimmed, title-less dialog with one NumberPicker that offers three unit-pair labels. OK passes
 * the selected label string to the DialogListener, Cancel reports a cancel, and both then dismiss.
 * The picker is built in onCreate, which runs on the first show, so setData only has an effect
 * after the dialog has been shown. The default selection is the middle label.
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

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.util.DialogUtil;

public class TOIUnitDialog extends Dialog {

    private Button mRightButton = null;
    private Button mLeftButton = null;
    private DialogListener mDialogListener = null;
    private Context mContext;
    private NumberPicker mUnitNumberPicker = null;
    private String[] mPickerValue;

    public TOIUnitDialog(Context context, DialogListener dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mDialogListener = dialogListener;
        mContext = context;

        // Index order matters. OK returns the label at the picker's index, and setData matches
        // these exact strings, so a stored value must equal one of them character for character.
        mPickerValue = new String[]{context.getString(R.string.setting_weight_unit_value3_1) + " - cm", "kg - cm", "lb - ft"};
    }


    /**
     * Selects the index whose label equals the value. Before onCreate the picker is null and
     * nothing happens, and a null, empty or unmatched value leaves the selection as it was.
     */
    public void setData(String value) {
        if (value != null && value.length() > 0) {
            for(int i=0;i<mPickerValue.length;i++){
                if(value.equals(mPickerValue[i])){
                    if(mUnitNumberPicker != null) {
                        mUnitNumberPicker.setValue(i);
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Dims whatever is behind the dialog to half brightness.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_toi_unit);

        mUnitNumberPicker = findViewById(R.id.unitNumberPicker);
        DialogUtil util = new DialogUtil();
        util.setPickerText(mUnitNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        util.setPickerDividerColor(mUnitNumberPicker, mContext.getResources().getColor(R.color.c_313131));

        // The range 0..2 must stay in step with the three entries of mPickerValue; setValue(1)
        // preselects "kg - cm".
        mUnitNumberPicker.setMinValue(0);
        mUnitNumberPicker.setMaxValue(2);
        mUnitNumberPicker.setDisplayedValues(mPickerValue);
        mUnitNumberPicker.setValue(1);

        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    mDialogListener.clickOKDialogListener(mPickerValue[mUnitNumberPicker.getValue()]);
                }
                TOIUnitDialog.this.dismiss();
            }
        });

        mLeftButton = findViewById(R.id.leftButtonDialog);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    mDialogListener.clickCancelDialogListener();
                }

                TOIUnitDialog.this.dismiss();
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
