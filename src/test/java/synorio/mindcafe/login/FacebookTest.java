package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.login.FacebookLoginActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.ui.view.refactoring.login.NicknameActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Job 5: Facebook log-in and sign-up. Facebook's own sign-in is out of reach, so a test hands a
 * local access token to the login button's callback the way Facebook's login screen answers; the
 * app's code does the rest against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends LoginTestBase {

    @Test
    public void aKnownFacebookUserIsLoggedInWithTheStoredPassword() throws Exception {
        State.User known;
        State state = server.state();
        synchronized (state) {
            known = state.addAccount("fb@mindcafe.test", "fbpass12", "페북지기");
            known.facebookId = "fb-known-token";
            known.authMethod = "facebook";
        }
        IntroActivity intro = (IntroActivity) launch(IntroActivity.class);
        handFacebookToken(intro, "fb-known-token");

        waitFor(MainActivity.class);
        assertEquals(known.id, UserProperties.getUserId(app));
        assertEquals("fb@mindcafe.test", UserProperties.getDecodedEmail(app));
        assertEquals("fbpass12", UserProperties.getDecodedPassword(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
    }

    @Test
    public void aNewFacebookUserSignsUpWithPasswordNicknameGenderAndBirthYear() throws Exception {
        IntroActivity intro = (IntroActivity) launch(IntroActivity.class);
        handFacebookToken(intro, "fb-test-token");
        waitFor(FacebookLoginActivity.class);
        assertEquals("fbuser@example.com", driver.current().getIntent().getStringExtra("email"));

        driver.type("password_edit_text", "fbpass34");
        click("next_layout");
        waitFor(NicknameActivity.class);
        assertEquals(2, driver.current().getIntent().getIntExtra("type", -1));
        signUpSteps("큰파도");

        waitFor(MainActivity.class);
        State.User user = userByNickname("큰파도");
        assertNotNull(user);
        assertEquals("fb-test-token", user.facebookId);
        assertEquals("fbuser@example.com", user.loginId);
        assertEquals("fbpass34", user.password);
        assertEquals("fbuser@example.com", UserProperties.getDecodedEmail(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
    }

    /**
     * Answers the login button's request as Facebook's login screen does: an activity result that
     * carries a login result with the access token (its classes are the SDK's package-private
     * ones, hence reflection).
     */
    private void handFacebookToken(Activity intro, String token) throws Exception {
        List<String> permissions = Arrays.asList("email", "public_profile");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-" + token,
                permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(permissions),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-" + token);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(intro).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, data);
        driver.settle();
    }
}
