package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Stand-in for SimpleCropView's SaveCallback: told where the bitmap was written.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
