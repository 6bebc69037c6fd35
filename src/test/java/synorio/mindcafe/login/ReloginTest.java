package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.MeRequest;
import synorio.mindcafe.volley.response.AuthStatusResponse;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 7: re-login. A request the server answers with UserNotIdentifiedException (the session is
 * gone) makes the app log in again with what it stored and send the request once more; a refused
 * re-login logs the user out and restarts the app, which shows the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest extends LoginTestBase {

    private final AtomicReference<AuthStatusResponse> answer = new AtomicReference<>();

    /** What an e-mail login of user 1 left behind; then the server's sessions expire. */
    private void storeLogin(String email, String password, String token) throws Exception {
        AesStringCipher cipher = new AesStringCipher();
        signIn("1");
        UserProperties.setAuthToken(app, "1", token);
        UserProperties.setEmail(app, "1", cipher.encrypt(email));
        if (password != null) UserProperties.setPassword(app, cipher.encryptLegacy(password));
        driver.expire();
    }

    private void sendMeRequest() {
        MeRequest request = MeRequest.create(app, null, new AbstractCustomSuccessListener<AuthStatusResponse>() {
            @Override
            protected void handleResponse(AuthStatusResponse response) {
                answer.set(response);
            }
        }, new ApiErrorListener() {
        });
        RequestQueueHolder.getInstance(app).addToRequestQueue(request);
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestSentAgain() throws Exception {
        String token;
        State state = server.state();
        synchronized (state) {
            token = state.user("1").authToken;
        }
        storeLogin("demo@mindcafe.test", null, token);
        String expired = UserProperties.getUserCookie(app);

        sendMeRequest();

        waitUntil(() -> answer.get() != null);
        assertEquals("1", answer.get().me.userId);
        assertNotEquals(expired, UserProperties.getUserCookie(app));
    }

    @Test
    public void aRefusedReloginLogsOutAndRestartsTheApp() throws Exception {
        storeLogin("demo@mindcafe.test", "not-the-password", "not-the-token");

        sendMeRequest();

        waitUntil(() -> !AppConfig.isAutoLoginEnabled(app));
        assertNull(UserProperties.getUserId(app));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(answer.get());
        // Without auto-login the main screen hands over to the intro.
        driver.launch(restart);
        assertTrue(on(IntroActivity.class));
    }
}
