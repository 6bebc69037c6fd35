/*
 * Stand-in of the Kakao link SDK's com.kakao.network.ErrorResult for this build: the SDK is
 * served by no registry this build reaches. Carries the exception a request failed with.
 */
package com.kakao.network;

public class ErrorResult {
    private final Exception exception;

    public ErrorResult(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + exception + "}";
    }
}
