/*
 * Follows a first start. It checks that the application set up Firebase, the Facebook SDK and
 * Realm, turns the tutorial flag back on and fires the app's launcher intent. With no auto-login,
 * the launch reaches IntroductionActivity, whose start button stays hidden until the pager reaches
 * its end and then opens the intro and clears the flag. The second test shows that with the flag
 * off, the intro stays on top.
 */
package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.MyApplication;
import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.introduction.IntroductionActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.util2.AppConfig;

import io.realm.Realm;

/**
 * Job 1: the start. The application sets up its libraries; the launcher sends a user without
 * auto-login to the intro, which opens the three-page tutorial while its flag is set; the
 * tutorial's start button clears the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LoginTestBase {

    @Test
    public void aNewUserGoesFromTheLauncherThroughTheTutorialToTheIntro() throws Exception {
        assertTrue(app instanceof MyApplication);
        assertNotNull(FirebaseApp.getInstance());
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(Realm.getDefaultInstance());
        // setUpDevice cleared the flag, and this test needs it set so the intro passes on to the
        // tutorial.
        AppConfig.setStartTutorialEnabled(app, true);

        // Starting from the launcher intent, not a named screen, also checks the manifest's entry
        // screen and where it routes.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        driver.launch(launcher);
        waitFor(IntroductionActivity.class);

        ViewPager pager = driver.current().findViewById(R.id.introduction_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        View start = driver.current().findViewById(R.id.start_image_view);
        assertEquals(View.GONE, start.getVisibility());
        driver.page("introduction_view_pager", 3);
        // Paging to the end is what makes the start button visible.
        assertEquals(View.VISIBLE, start.getVisibility());

        click("start_image_view");
        assertTrue(on(IntroActivity.class));
        // The start button cleared the flag, so the next start goes straight to the intro.
        assertFalse(AppConfig.isStartTutorialEnabled(app));
    }

    @Test
    public void theIntroOpensNoTutorialOnceItWasSeen() {
        // setUpDevice already cleared the tutorial flag, so the intro opens no tutorial and stays
        // on top.
        launch(IntroActivity.class);
        assertTrue(on(IntroActivity.class));
    }
}
