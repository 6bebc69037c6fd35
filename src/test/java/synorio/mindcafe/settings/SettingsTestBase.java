package synorio.mindcafe.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.util2.UserProperties;

/**
 * Shared setup of the settings tests: a fresh stub server per test and a signed-in user stored the
 * way a login stores it. Seed (stubs/server/seed/community.json): user 1 (마음지기) is the e-mail
 * account demo@mindcafe.test / demo1234, user 3 (가랑비) a device account.
 */
public abstract class SettingsTestBase extends AppTestBase {
    protected static final String ACCOUNT = "1";
    protected static final String DEVICE = "3";

    /** Signs in as a seed user, with what a login of that user stores besides the session. */
    @Override
    protected void signIn(String userId) {
        super.signIn(userId);
        State.User u = user(userId);
        UserProperties.setAuthMethod(app, userId, u.authMethod);
        UserProperties.setBirthYear(app, u.birthYear);
        UserProperties.setGender(app, u.gender);
        if (u.loginId != null) {
            try {
                AesStringCipher cipher = new AesStringCipher();
                UserProperties.setEmail(app, userId, cipher.encrypt(u.loginId));
                UserProperties.setPassword(app, cipher.encryptLegacy(u.password));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    protected State.User user(String id) {
        return server.state().user(id);
    }

    protected void launch(Class<?> activity) {
        driver.launch(new Intent(app, activity));
    }

    /** The drawable resource an image view shows. */
    protected static int imageOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
