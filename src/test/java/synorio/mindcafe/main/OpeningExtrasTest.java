/*
 * Starts the main screen with the extras a notification or another app sets, and checks which
 * screen, menu or dialog follows. launch takes key, value pairs, so each test spells its extras
 * out in order. Screens that main starts are read from its shadow: stories as a start for result,
 * other screens as plain starts. Several tests check right after launch, before the splash time
 * has passed, and one relaunches through the driver to see which activity ends up current.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.counseling.tabs.CounselingTabFragment;
import synorio.mindcafe.ui.view.dialog2.DiagnosisDialog;
import synorio.mindcafe.ui.view.refactoring.maincontents.postit.view.PostitActivity;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

/** Job 7: the extras a notification or another app opens the main screen with. */
@RunWith(RobolectricTestRunner.class)
public class OpeningExtrasTest extends MainTestBase {

    /**
     * Launches with contentId 102 and expects the story screen for result, with storyId 102 and
     * request code 2. Each call relaunches, replacing main and controller.
     */
    private void opensTheStory(String contentsType) {
        launch("contentsType", contentsType, "contentId", "102");

        ShadowActivity.IntentForResult story = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StoryDetailActivityKt.class.getName(), story.intent.getComponent().getClassName());
        assertEquals("102", story.intent.getStringExtra("storyId"));
        assertEquals(2, story.requestCode);
    }

    @Test
    public void contentsTypesOneAnd1042OpenTheStoryOverTheStoryMenu() {
        signIn("1");
        opensTheStory("1");
        // The story opens over the story menu (1). The second call relaunches to check 1042 the
        // same way.
        assertEquals(1, main.getMenuType());
        opensTheStory("1042");
    }

    @Test
    public void aStoryTypeWithoutContentIdOpensNothing() {
        signIn("1");
        launch("contentsType", "1");

        // Without contentId nothing starts and the story menu stays.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, main.getMenuType());
    }

    @Test
    public void contentsTypeTwoOpensMyPageOnItsSecondTab() throws Exception {
        signIn("1");
        launchPastSplash("contentsType", "2");

        assertEquals(0, main.getMenuType());
        // contentsType 2 lands on my page (0) with its tab layout on position 1, and the story
        // fragment hidden.
        TabLayout tabs = main.getProfileFragment().getView().findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(main.getStoryFragment().isHidden());
    }

    @Test
    public void contentsTypeFourStartsTheSelfDiagnosis() throws Exception {
        signIn("1");
        launch("contentsType", "4");

        // Type 4 is checked only by the DiagnosisDialog that comes up.
        waitUntil(() -> lastDialog() instanceof DiagnosisDialog);
    }

    @Test
    public void theNewPostitThemeOpensThePostits() {
        signIn("1");
        // typeString new-postit-theme starts the postit screen with a plain start, so it is read
        // with getNextStartedActivity.
        launch("typeString", "new-postit-theme");

        assertEquals(PostitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findCounselorSkipsTheSplashAndOpensTheCounselorPage() {
        signIn("1");
        launch("findCounselor", "true");

        // findCounselor hides the splash with no pass at all and opens the counseling menu (3).
        assertFalse(shown(R.id.splash_layout));
        assertEquals(3, main.getMenuType());
        assertTrue(main.getStoryFragment().isHidden());
        // The counseling fragment is found by type among the fragment manager's fragments, keeping
        // the last match. Its page argument must be 1.
        Fragment counseling = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CounselingTabFragment) counseling = f;
        }
        assertEquals(1, counseling.getArguments().getInt("page"));
    }

    @Test
    public void theCompanionAppOpensAStoryBesideTheOtherExtras() {
        signIn("1");
        // The extras go to driver.relaunch as one string. With fromMindcafePro set, the story for
        // storyId 102 becomes the current activity, even though typeString also asks for the
        // postits.
        driver.relaunch("fromMindcafePro:boolean=true,storyId=102,typeString=new-postit-theme");
        later();
        assertTrue(driver.current() instanceof StoryDetailActivityKt);
        assertEquals("102", driver.current().getIntent().getStringExtra("storyId"));
    }

    @Test
    public void onlyTheFirstExtraPresentIsActedOn() {
        signIn("1");
        // All three extras are given, but only contentsType 2 is acted on: my page (0) shows and
        // no screen starts.
        launch("contentsType", "2", "typeString", "new-postit-theme", "findCounselor", "true");

        assertEquals(0, main.getMenuType());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The splash delay still follows findCounselor alone.
        assertFalse(shown(R.id.splash_layout));
    }
}
