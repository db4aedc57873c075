package com.mimera.scale.cn.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TOIDatePickerDialog extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    private Context mContext;
    private Calendar cal = Calendar.getInstance();

    // 최소 년도 설정 (최소 년도 이전으로는 선택이 불가하게 막는다.)
    private static final int MIN_YEAR = 2019;

    /**
     * These formatters are static, and MAX_YEAR and MAX_MONTH below are
     * computed once when the class loads. A process that stays alive into a new month or year
     * keeps the old limits.
     */
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.getDefault());

    // 현재 월
    private static final int MAX_MONTH = Integer.parseInt(monthFormat.format(new Date().getTime()));

    // 최대 년도
    private static final int MAX_YEAR = Integer.parseInt(yearFormat.format(new Date().getTime()));

    private TextView btnCancel;
    private TextView btnConfirm;

    public void setListener(Context context, DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Replaces the calendar that supplies only the initial picker values.
     */
    public void setCalendar(Calendar cal ){
        this.cal = cal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after rotation), the dialog has lost the listener and the
        // context that setListener gave it: it closes instead of showing, and a tap opens it anew.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_year_month_picker, null);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);

        final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = view.findViewById(R.id.picker_year);

        // 편집 못하게 막음.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        // The month passed to onDateSet is 1 to 12, unlike the 0-based Calendar.MONTH. The listener
        // is the one setListener gave, as onCreate closes a dialog without one.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 확인(선택) 시 년, 월만 전달하고 일은 0으로 넣어둔다.
                listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                getDialog().cancel();
            }
        });

        // Example: while the current year is 2019, months stop at the current month. In any later
        // year all 12 are allowed, even for the current year.
        monthPicker.setMinValue(1); // 월은 최소 1
        // 최대 년도가 2019보다 크면 12까지 표시, 현재년도가 2019면 MAX_MONTH 까지만 노출
        if(MAX_YEAR - MIN_YEAR > 0) {
            monthPicker.setMaxValue(12);
        } else {
            monthPicker.setMaxValue(MAX_MONTH);
        }
        // Calendar months are 0-based, so 1 is added to match the picker's 1 to 12 range.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        int currentYear = cal.get(Calendar.YEAR);

        yearPicker.setMinValue(MIN_YEAR); // 년도는 최소 2019 , 최대 현재년도
        yearPicker.setMaxValue(MAX_YEAR);
        // After the ranges, which turn wrapping back on for a long range.
        monthPicker.setWrapSelectorWheel(false);
        yearPicker.setWrapSelectorWheel(false);
        // With wrapping off, a year outside MIN_YEAR to MAX_YEAR is pinned to the nearest bound.
        yearPicker.setValue(currentYear);

        // mContext comes from setListener, which onCreate makes sure of.
        ViewUtil.setDividerColor(monthPicker, mContext.getResources().getColor(R.color.c_313131));

        ViewUtil.setDividerColor(yearPicker, mContext.getResources().getColor(R.color.c_313131));

        builder.setView(view);

        return builder.create();
    }
}
