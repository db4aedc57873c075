package com.kakao.auth;

import com.kakao.network.ErrorResult;

/**
 * Stand-in for the Kakao login SDK's ApiResponseCallback: the answer to a request, told on the
 * main thread.
 */
public abstract class ApiResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public void onNotSignedUp() {
    }

    public void onFailure(ErrorResult errorResult) {
    }

    public abstract void onSuccess(T result);
}
