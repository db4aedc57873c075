/*
 * Shows the dialog_progress layout with a transparent window background over a backdrop dimmed by
 * 0.2. The constructor does all the setup, so callers only show and dismiss it.
 */
package com.mimera.scale.cn.control;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.mimera.scale.cn.R;

public class TOIProgressDialog extends Dialog
{
    public TOIProgressDialog(Context context)
    {
		super(context);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.2f;
		getWindow().setAttributes(lpWindow);


		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
