/*
 * Stand-in of the Kakao link SDK's com.kakao.network.callback.ResponseCallback for this build: the
 * SDK is served by no registry this build reaches. The two answers the app's callback takes.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
