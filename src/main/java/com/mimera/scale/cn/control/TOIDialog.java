/*
 * Full-screen translucent dialog that shows a message with a right button and, when a left label
 * is given, a left button. The constructors only store the text, labels, gravity and listener. The
 * views are looked up and filled in onCreate, when the dialog is first shown. Each button reports
 * its side to the listener and then dismisses the dialog. Single-button forms cannot be closed
 * with the back key, while two-button forms can, and closing that way calls no callback.
 */
package com.mimera.scale.cn.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimera.scale.cn.R;

/**
 * Message dialog with a right button and an optional left button. The listener
 * receives true for left and false for right.
 */
public class TOIDialog extends Dialog {
    private TextView mContent                 = null;
    private String mContentStr                = null;
    private Button mRightButton               = null;
    private String mRightButtonStr            = "";
    private Button mLeftButton                = null;
    private String mLeftButtonStr             = null;
    /**
     * Applied to the message text. It stays centred unless a constructor takes a gravity.
     */
    private int mGravity                      = Gravity.CENTER;
    private DialogListener mDialogListener    = null;

    public TOIDialog(Context context, String _content, String _rightButton, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = _dialogListener;
        mContentStr     = _content;
        mRightButtonStr = _rightButton;
        // Not cancellable, so only the button can close it.
        setCancelable(false);
    }

    public TOIDialog(Context context, String _content, String _rightButton, String _leftButton, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = _dialogListener;
        mContentStr     = _content;
        mRightButtonStr = _rightButton;
        mLeftButtonStr  = _leftButton;
        // Cancellable, so the back key closes it without calling the listener.
        setCancelable(true);
    }

    public TOIDialog(Context context, String _content, String _rightButton, int _gravity, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = _dialogListener;
        mContentStr     = _content;
        mRightButtonStr = _rightButton;
        mGravity        = _gravity;
        setCancelable(false);
    }

    public TOIDialog(Context context, String _content, String _rightButton, String _leftButton, int _gravity, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = _dialogListener;
        mContentStr     = _content;
        mRightButtonStr = _rightButton;
        mLeftButtonStr  = _leftButton;
        mGravity        = _gravity;
        setCancelable(true);
    }

    public TOIDialog(Context context, String _content, DialogListener _dialogListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogListener = _dialogListener;
        mContentStr     = _content;
        // The right label defaults to the app's ok_button string.
        mRightButtonStr = context.getString(R.string.ok_button);
        setCancelable(false);
    }

    public interface DialogListener {
        void clickDialogListener(boolean _isLeft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window's attributes, so only dim-behind at half
        // strength is set on top of the defaults.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_toi);

        mContent = findViewById(R.id.contentTextViewDialog);
        mContent.setText(mContentStr);
        mContent.setGravity(mGravity);

        mRightButton = findViewById(R.id.rightButtonDialog);
        mRightButton.setText(mRightButtonStr);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss. With a null listener the button only closes
                // the dialog.
                if(mDialogListener != null)
                    mDialogListener.clickDialogListener(false);

                dismiss();
            }
        });

        // With a null left label, the left button keeps the layout's own visibility and gets no
        // click handler.
        if(mLeftButtonStr != null) {

            mLeftButton = findViewById(R.id.leftButtonDialog);
            mLeftButton.setVisibility(View.VISIBLE);
            mLeftButton.setText(mLeftButtonStr);
            mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mDialogListener != null)
                        mDialogListener.clickDialogListener(true);

                    dismiss();
                }
            });
        }
    }
}
