/*
 * A translucent, full-screen dialog lets the user pick a birth date with a DatePicker. onCreate
 * builds the views and sets the picker to the 1st of the current month 22 years back, with today
 * as the latest date. setData can then replace that with a stored date. The right button reports
 * the chosen date as a string built by UnitUtil; the left button reports cancel. Both dismiss the
 * dialog.
 */
package com.mimera.scale.cn.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.util.DialogUtil;
import com.mimera.scale.cn.util.UnitUtil;

import java.util.Calendar;
import java.util.Date;

public class TOIBirthDialog extends Dialog {
    private Button mRightButton = null;
    private Button mLeftButton = null;
    private DialogListener mDialogListener = null;
    private DatePicker mDatePicker = null;
    private Context mContext;

    public interface DialogListener {
        void clickOKDialogListener(String birth);

        void clickCancelDialogListener();
    }

    public TOIBirthDialog(Context context, DialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = listener;
        mContext = context;
    }

    /**
     * mDatePicker is assigned in onCreate, so this must be called after the dialog has been
     * created; a null or empty birth keeps the default date.
     */
    public void setData(String birth) {
        if (birth == null || birth.length() <= 0)
            return;

        Calendar cal = UnitUtil.getStringtoBirth(birth);
        // Calendar months are zero-based, like DatePicker's, so the month passes through
        // unchanged; no change listener is attached.
        mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes, dimming what lies behind to 50%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_toi_birth);

        mDatePicker = findViewById(R.id.datePicker);
        Calendar cal = Calendar.getInstance();
        cal.set(cal.DAY_OF_MONTH, 1);
        // For example, if today is in month M of year Y, the picker opens on day 1 of month M in
        // year Y−22.
        mDatePicker.init(cal.get(Calendar.YEAR) - 22, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        // Dates after now cannot be picked.
        mDatePicker.setMaxDate(new Date().getTime());

        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.pickerCustomFont(mDatePicker, ResourcesCompat.getFont(getContext(), R.font.notosankr));
        dialogUtil.setDateDividerColor(mDatePicker, mContext.getResources().getColor(R.color.c_313131));
        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogListener != null) {
                    // Adds 1 to turn the picker's zero-based month into 1–12, e.g. March is passed
                    // as 3.
                    String birth = UnitUtil.getBirthToString(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
                    mDialogListener.clickOKDialogListener(birth);
                }
                TOIBirthDialog.this.dismiss();
            }
        });

        mLeftButton = findViewById(R.id.leftButtonDialog);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogListener != null)
                    mDialogListener.clickCancelDialogListener();
                TOIBirthDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Guards against showing a dialog that is already visible when show is called more than
        // once.
        if (!isShowing()) {
            super.show();
        }
    }
}
