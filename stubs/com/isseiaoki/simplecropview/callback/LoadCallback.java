package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's LoadCallback: told when CropImageView has shown the image.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
