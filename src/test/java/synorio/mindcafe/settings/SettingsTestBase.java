package synorio.mindcafe.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the settings tests: a fresh stub server per test and a signed-in user stored the
 * way a login stores it. Seed (stubs/server/seed/community.json): user 1 (마음지기) is the e-mail
 * account demo@mindcafe.test / demo1234, user 3 (봄비) a device account.
 */
public abstract class SettingsTestBase {
    protected static final String ACCOUNT = "1";
    protected static final String DEVICE = "3";

    protected StubServer server;
    protected AppDriver driver;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a session on the stub server for a seed user and stores the login as the app does. */
    protected void signIn(String userId) throws Exception {
        String token = "test-" + userId + "-" + System.nanoTime();
        State state = server.state();
        State.User u;
        synchronized (state) {
            state.sessions.put(token, userId);
            u = state.users.get(userId);
        }
        UserProperties.setUserId(app, userId);
        UserProperties.setCookie(app, "session=" + token + "; Path=/");
        UserProperties.setAuthMethod(app, userId, u.authMethod);
        UserProperties.setNickname(app, u.nickname);
        UserProperties.setBirthYear(app, u.birthYear);
        UserProperties.setGender(app, u.gender);
        if (u.loginId != null) {
            AesStringCipher cipher = new AesStringCipher();
            UserProperties.setEmail(app, userId, cipher.encrypt(u.loginId));
            UserProperties.setPassword(app, cipher.encryptLegacy(u.password));
        }
        AppConfig.setAutoLoginEnabled(app, true);
    }

    protected State.User user(String id) {
        return server.state().user(id);
    }

    protected void launch(Class<?> activity) {
        driver.launch(new Intent(app, activity));
    }

    /** Lets Volley's answers arrive until the condition holds (at most about 5 s). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (condition.getAsBoolean()) return;
            driver.waitFor(100);
        }
        if (!condition.getAsBoolean()) fail("condition not met; toast: " + driver.toast());
    }

    /** The drawable resource an image view shows. */
    protected static int imageOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
