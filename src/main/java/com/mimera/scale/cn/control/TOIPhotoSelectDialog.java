/*
 * Builds an AlertDialog around a custom layout of three text buttons. Camera and album report
 * their choice to the listener and then close the dialog, while cancel only closes it.
 */
package com.mimera.scale.cn.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.mimera.scale.cn.R;

/**
 * Asks where a profile photo comes from: the camera (true) or the album (false).
 */
public class TOIPhotoSelectDialog extends DialogFragment {
    /**
     * Set by the caller after construction; while it is null, the camera and album buttons only
     * close the dialog.
     */
    private DialogListener listener;

    public interface DialogListener {
        void clickDialogListener(boolean type);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, as the AlertDialog supplies its own container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_photo_select, null);
        TextView btnCamera = view.findViewById(R.id.btn_camera);
        TextView btnAlbum = view.findViewById(R.id.btn_album);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickDialogListener(true);
                }
                // The listener runs first, so it is called while the dialog is still showing.
                getDialog().cancel();
            }
        });

        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.clickDialogListener(false);
                }
                getDialog().cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        builder.setView(view);

        // The built dialog is what the fragment shows and owns.
        return builder.create();
    }
}
