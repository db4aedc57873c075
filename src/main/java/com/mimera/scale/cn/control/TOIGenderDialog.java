/*
 * Dialog for choosing a gender from a two-item NumberPicker that shows the male and female
 * strings. The labels are resolved in the constructor, and the picker and buttons are set up in
 * onCreate, which runs on the first show. OK passes the selected label to the listener, the other
 * button reports cancel, and both then dismiss the dialog. show ignores calls while the dialog is
 * already showing.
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

/**
 * 성별 선택 다이얼로그
 */
public class TOIGenderDialog extends Dialog {

    private Button mRightButton            = null;
    private Button mLeftButton             = null;
    private DialogListener mDialogListener = null;
    private NumberPicker mGenderNumberPicker = null;
    private Context mContext;

    /**
     * Index 0 is male and 1 is female. The picker value is used directly as
     * the index into this array.
     */
    private String mPickerValue[];

    public interface DialogListener {
        public void clickOKDialogListener(String value);
        public void clickCancelDialogListener();
    }

    public TOIGenderDialog(Context context, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mDialogListener = _dialogListener;
        mContext        = context;
        mPickerValue    = new String[] {mContext.getResources().getString(R.string.male), mContext.getResources().getString(R.string.female)};
    }

    /**
     * Needs the picker created in onCreate, so call this after show. The match is exact and
     * case-sensitive, and an empty, null or unknown value leaves the selection unchanged.
     */
    public void setData(String data){

        if(data != null && data.length() > 0) {
            for(int i=0; i < mPickerValue.length; i++){
                if(data.equals(mPickerValue[i])){
                    mGenderNumberPicker.setValue(i);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_toi_gender);

        mGenderNumberPicker = findViewById(R.id.genderNumberPicker);

        DialogUtil dUtil = new DialogUtil();
        // Styles the picker's text and divider before its range and labels are set.
        dUtil.setPickerText(mGenderNumberPicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        dUtil.setPickerDividerColor(mGenderNumberPicker, mContext.getResources().getColor(R.color.c_313131));

        mGenderNumberPicker.setMinValue(0);
        mGenderNumberPicker.setMaxValue(1);
        // The range 0 to 1 must match the two labels, because the displayed values need one entry
        // for each value in the range.
        mGenderNumberPicker.setDisplayedValues(mPickerValue);

        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mDialogListener != null)
                    mDialogListener.clickOKDialogListener(mPickerValue[mGenderNumberPicker.getValue()]);

                dismiss();
            }
        });

        mLeftButton = findViewById(R.id.leftButtonDialog);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mDialogListener != null)
                    mDialogListener.clickCancelDialogListener();

                dismiss();
            }
        });
    }

    @Override
    public void show() {

        // Prevents the dialog from being shown a second time while it is already showing.
        if(!isShowing()) {
            super.show();
        }
    }
}
