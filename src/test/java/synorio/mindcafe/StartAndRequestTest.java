package synorio.mindcafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CategoryRequest;
import synorio.mindcafe.volley.request.MeRequest;
import synorio.mindcafe.volley.response.AuthStatusResponse;
import synorio.mindcafe.volley.response.CategoryListResponse;

import java.util.concurrent.atomic.AtomicReference;

/** The program starts, and a request goes through the app's queue to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class StartAndRequestTest extends AppTestBase {

    @Test
    public void theLauncherSendsAUserWithoutAutoLoginToIntro() throws Exception {
        assertTrue(app instanceof MyApplication);
        AppConfig.setStartTutorialEnabled(app, false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        driver.launch(launch);

        waitUntil(() -> driver.current() instanceof IntroActivity);
    }

    @Test
    public void anAnswerReachesTheListenerAndAnUnknownSessionLogsInAgainAndResends() throws Exception {
        AtomicReference<CategoryListResponse> categories = new AtomicReference<>();
        RequestQueueHolder.getInstance(app).addToRequestQueue(CategoryRequest.newCategoryRequest(app, null,
                new AbstractCustomSuccessListener<CategoryListResponse>() {
                    @Override
                    protected void handleResponse(CategoryListResponse response) {
                        categories.set(response);
                    }
                }, new ApiErrorListener() {
                }));
        waitUntil(() -> categories.get() != null);
        assertFalse(categories.get().categories.isEmpty());

        // Stored credentials of seed user 1, and a session the server does not know.
        AesStringCipher cipher = new AesStringCipher();
        UserProperties.setUserId(app, "1");
        UserProperties.setEmail(app, "1", cipher.encrypt("demo@mindcafe.test"));
        UserProperties.setPassword(app, cipher.encryptLegacy("demo1234"));
        UserProperties.setCookie(app, "session=expired; Path=/");

        AtomicReference<AuthStatusResponse> me = new AtomicReference<>();
        RequestQueueHolder.getInstance(app).addToRequestQueue(MeRequest.create(app, null,
                new AbstractCustomSuccessListener<AuthStatusResponse>() {
                    @Override
                    protected void handleResponse(AuthStatusResponse response) {
                        me.set(response);
                    }
                }, new ApiErrorListener() {
                }));
        waitUntil(() -> me.get() != null);
        assertNotNull(me.get().me);
        assertEquals("1", me.get().me.userId);
        assertTrue(UserProperties.getUserCookie(app).startsWith("session="));
        assertFalse(UserProperties.getUserCookie(app).startsWith("session=expired"));
    }
}
