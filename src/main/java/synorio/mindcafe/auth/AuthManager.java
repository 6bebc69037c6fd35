/*
 * Drives login and logout against the server through a shared Volley queue. login takes its
 * credentials from a LoginRequestProvider and binds that same provider to both the success and the
 * error listener, so the outcome returns to whoever supplied the data. logout first wipes locally
 * stored login data, the Facebook session and the notification alarm, then sends a logout request
 * whose response is ignored.
 */
package synorio.mindcafe.auth;

import android.content.Context;

import synorio.mindcafe.util.NotificationAlarmScheduler;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.LoginRequest;
import synorio.mindcafe.volley.request.LogoutRequest;
import synorio.mindcafe.volley.response.AuthenticatedUserResponse;
import synorio.mindcafe.volley.response.NoDataResponseE;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.facebook.login.LoginManager;

public class AuthManager {

    private ApiErrorListener createErrorListener(LoginRequestProvider requestProvider) {
        // bindCallback must run before the request is queued, and it returns the same handler so
        // creating and binding fit in one expression.
        ApiErrorListener handler = new AuthErrorHandler().bindCallback(requestProvider);
        return handler;
    }

    private AbstractCustomSuccessListener<AuthenticatedUserResponse> createSuccessListener(LoginRequestProvider requestProvider) {
        AbstractCustomSuccessListener<AuthenticatedUserResponse> handler = new AuthResponseHandler().bindCallback(requestProvider);
        return handler;
    }

    public void login(LoginRequestProvider requestProvider) {
        RequestQueue queue = RequestQueueHolder.getInstance(requestProvider.getContext()).getRequestQueue();
        LoginRequest loginRequest = new LoginRequest(requestProvider.getContext(),
                requestProvider.getEmail(),
                requestProvider.getPassword(),
                requestProvider.getLoginDeviceId(),
                requestProvider.getNickname(),
                createSuccessListener(requestProvider),
                createErrorListener(requestProvider),
                null);
        loginRequest.setRetryPolicy(new CustomRetryPolicy());
        queue.add(loginRequest);
    }

    class AuthResponseHandler extends AbstractCustomSuccessListener<AuthenticatedUserResponse> {
        private LoginRequestProvider callback;
        final AbstractCustomSuccessListener<AuthenticatedUserResponse> bindCallback(LoginRequestProvider callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void handleResponse(AuthenticatedUserResponse response) {
            // An AuthenticationException from the provider, including the PasswordMismatch and
            // UserNotFound subclasses, is only printed here and never reaches Volley.
            try {
                callback.onLoginSuccess(response);
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        }
    }

    class AuthErrorHandler extends ApiErrorListener {
        private LoginRequestProvider callback;
        final ApiErrorListener bindCallback(LoginRequestProvider callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            // The base listener runs first, then the provider is told of the failure.
            super.onErrorResponse(e);
            callback.onLoginError(e);
        }
    }

    public void logout(Context context) throws IllegalStateException {

        // 로그인 관련 정보 삭제
        AppConfig.setAutoLoginEnabled(context, false);
        AppConfig.setAppLockScreenEnabled(context, false);
        // Writing null removes the saved password key, so getSavedPassword falls back to null.
        AppConfig.setSavedPassword(context, null);
        // Clears only the UserProperties file; the appConfig flags above are reset one by one
        // because they live in a separate file.
        UserProperties.clearUserProperties(context);
        LoginManager.getInstance().logOut();

        // 알림 종료
        new NotificationAlarmScheduler(context).cancelAlarm();

        // The request sends the platform code as the text "1", the FCM token, the Android id and
        // the OS name, none of which come from the cleared user data.
        LogoutRequest logoutReq = new LogoutRequest(
                context, AppConfig.PLATFORM_ANDROID.toString(), AppConfig.getFcmToken(), DeviceInfo
                .getAndroidId(context), DeviceInfo.osName,
                new DefaultSuccessListener(context), new DefaultErrorListener(), null);
        RequestQueueHolder.getInstance(context).getRequestQueue().add(logoutReq);
    }


    private class DefaultErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError e) {
            super.onErrorResponse(e);
        }
    }

    /**
     * Accepts and ignores the logout response; the context argument is not kept.
     */
    private class DefaultSuccessListener extends AbstractCustomSuccessListener<NoDataResponseE> {
        private DefaultSuccessListener(Context context) {}

        @Override
        protected void handleResponse(NoDataResponseE response) throws BreakException {}
    }
}
