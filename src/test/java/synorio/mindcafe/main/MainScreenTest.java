/*
 * Drives the main screen under Robolectric with user 1 signed in and checks what the splash, the
 * bottom bar, the drawer and the back key show or start. Each test works through the base class
 * helpers. click waits out the double-tap guard, clicks a view of the main screen's own layout,
 * then draws frames. back presses back and draws frames, so every assertion reads settled state. A
 * menu is identified by the number getMenuType returns and by whether its fragment is added and
 * not hidden. Screens started by a click are read from the activity's shadow right after that
 * click.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.SettingsActivity;
import synorio.mindcafe.ui.view.dialog2.DiagnosisDialog;
import synorio.mindcafe.ui.view.refactoring.main.EditStoryActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.postit.view.PostitActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment;
import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeActivityKt;
import synorio.mindcafe.util.TitleDialog;
import synorio.mindcafe.util2.UserProperties;

/** Job 1: the splash, the menus of the bottom bar and the drawer, and the back order. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainTestBase {

    /**
     * A hidden fragment stays added, so isAdded alone would still count a menu that was left
     * behind; both checks are needed.
     */
    private static boolean showing(Fragment f) {
        return f.isAdded() && !f.isHidden();
    }

    /**
     * Looked up through own on each call, so it throws AssertionError naming the id if the main
     * layout lacks the drawer.
     */
    private DrawerLayout drawer() {
        return (DrawerLayout) own(R.id.main_drawer_layout);
    }

    /**
     * Takes the oldest intent that main started and that has not been read yet. A call made right
     * after a click therefore returns what that click started, or null if it started nothing.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void afterTheSplashASignedInUserSeesTheStoryMenu() throws Exception {
        signIn("1");
        launch();
        // Right after launch the splash is still up and the drawer is locked closed under it.
        // pass(2600) outlasts the 2.5 s splash that launchPastSplash also waits out.
        assertTrue(shown(R.id.splash_layout));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(own(R.id.main_drawer)));

        pass(2600);

        assertFalse(shown(R.id.splash_layout));
        // Once the splash is gone the drawer unlocks, and the story menu (type 1) shows with its
        // category and notice buttons.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(own(R.id.main_drawer)));
        assertEquals(1, main.getMenuType());
        assertTrue(showing(main.getStoryFragment()));
        assertTrue(shown(R.id.category_layout));
        assertTrue(shown(R.id.notice_layout));
    }

    @Test
    public void theBottomBarSwitchesMenusAndItsWriteButtonOpensTheEditor() throws Exception {
        signIn("1");
        launchPastSplash();

        // The menu types these checks record are search 7, counseling 3, my page 0 and story 1.
        // Leaving a menu must hide its fragment, as the checks on the menu left behind show.
        click(R.id.search_layout);
        assertEquals(7, main.getMenuType());
        assertTrue(showing(main.getSearchFragment()));
        assertFalse(showing(main.getStoryFragment()));
        assertTrue(shown(R.id.top_search_layout));

        click(R.id.counseling_layout);
        assertEquals(3, main.getMenuType());
        assertFalse(showing(main.getSearchFragment()));

        click(R.id.my_page_layout);
        assertEquals(0, main.getMenuType());
        assertTrue(showing(main.getProfileFragment()));
        assertTrue(shown(R.id.my_page_more_layout));

        click(R.id.story_layout);
        assertEquals(1, main.getMenuType());
        assertTrue(showing(main.getStoryFragment()));
        assertFalse(showing(main.getProfileFragment()));

        // The write button starts the editor for a result, so the intent is read from the
        // for-result queue rather than with nextStarted.
        click(R.id.edit_story_layout);
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditStoryActivity.class.getName(), editor.intent.getComponent().getClassName());
    }

    @Test
    public void aNewStoryFromTheEditorBringsBackTheStoryMenuOnItsLatestList() throws Exception {
        signIn("1");
        launchPastSplash();
        // Starting from counseling (3) shows that the editor's result, not the menu that was open,
        // decides where the screen lands.
        click(R.id.counseling_layout);

        click(R.id.edit_story_layout);
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        // A negative request code asks for no result, and receiveResult would then have nothing to
        // deliver to.
        assertTrue(editor.requestCode >= 0);
        // Result code 10 with refreshAll set stands for a saved story; frames lets the switch of
        // menu and tab settle before the checks.
        shadowOf(main).receiveResult(editor.intent, 10, new Intent().putExtra("refreshAll", true));
        frames();

        assertEquals(1, main.getMenuType());
        // After a new story the story menu (1) is back on tab index 4, the latest list, which
        // selectLatestTab also selects further down.
        assertEquals(4, main.getStoryFragment().getCurrentTabIndex());
    }

    @Test
    public void theDrawerOpensMenusAndScreens() throws Exception {
        signIn("1");
        launchPastSplash();
        View drawerView = own(R.id.main_drawer);

        // main_menu_layout opens the drawer. Picking a drawer entry closes it again, as the check
        // after drawer_profile_layout shows.
        click(R.id.main_menu_layout);
        assertTrue(drawer().isDrawerOpen(drawerView));
        click(R.id.drawer_profile_layout);
        assertEquals(0, main.getMenuType());
        assertFalse(drawer().isDrawerOpen(drawerView));

        // The filter entries give menu types 4, 5, 3 and 1 in turn. For the empathy filter, the
        // paging fragment's type argument equals the menu type.
        click(R.id.empathy_filter_layout);
        assertEquals(4, main.getMenuType());
        StoryListPagingFragment empathized = main.getPagingFragment();
        assertTrue(showing(empathized));
        assertEquals(4, empathized.getArguments().getInt("type"));

        click(R.id.followees_filter_layout);
        assertEquals(5, main.getMenuType());
        click(R.id.angeling_filter_layout);
        assertEquals(3, main.getMenuType());
        click(R.id.default_filter_layout);
        assertEquals(1, main.getMenuType());

        // The remaining entries start other screens. Each is checked by class for screens in this
        // app, by data string for the store page and by package for the other app.
        click(R.id.postit_layout);
        assertEquals(PostitActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.public_notice_layout);
        assertEquals(PublicNoticeActivityKt.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.setting_layout);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.mind_breathing_layout);
        assertEquals("market://details?id=synorio.mindb", nextStarted().getDataString());
        click(R.id.mind_pro_layout);
        assertEquals("com.synorio.mindpro", nextStarted().getComponent().getPackageName());
        click(R.id.questionnaire_layout);
        // The questionnaire entry is checked only by the DiagnosisDialog it raises, polled for
        // with waitUntil.
        waitUntil(() -> lastDialog() instanceof DiagnosisDialog);
    }

    @Test
    public void backClosesTheDrawerTheSheetAndTheBannerThenReturnsToStoriesThenAsksTwiceBeforeExit() throws Exception {
        signIn("1");
        launchPastSplash();
        // Both the banner and the therapy chips must be in before the test goes on, so the banner
        // and sheet steps of the back order have something to close.
        waitUntil(() -> shown(R.id.banner_layout) && chips(R.id.therapy_category_chip_group).size() > 0);
        View drawerView = own(R.id.main_drawer);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(own(R.id.bottom_sheet_layout));
        // Builds the stack to unwind: the category sheet expanded, then the my page menu (0), then
        // the drawer open.
        click(R.id.category_layout);
        click(R.id.my_page_layout);
        click(R.id.main_menu_layout);
        assertTrue(drawer().isDrawerOpen(drawerView));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // Each back closes one layer, in this order. First the drawer, then the sheet, which
        // collapses rather than hides. Then the banner, and then the my page menu gives way to
        // stories (1).
        back();
        assertFalse(drawer().isDrawerOpen(drawerView));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        back();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertTrue(shown(R.id.banner_layout));
        back();
        assertFalse(shown(R.id.banner_layout));
        assertEquals(0, main.getMenuType());
        back();
        assertEquals(1, main.getMenuType());
        // From the latest tab, back first returns to tab 0 and does not yet count as an exit
        // attempt.
        main.getStoryFragment().selectLatestTab();
        back();
        assertEquals(0, main.getStoryFragment().getCurrentTabIndex());

        // The first exit attempt only shows the exit toast; the activity finishes on the second.
        back();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theExitWindowClosesAfterThreeSeconds() throws Exception {
        signIn("1");
        launchPastSplash();
        waitUntil(() -> shown(R.id.banner_layout));
        // This back hides the banner, so the back after it is the first exit attempt.
        back();

        back();
        // 3100 ms outlasts the exit window. The back after it is a first attempt again and does
        // not finish; only the one after that does.
        pass(3100);
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFirstExitAsksForAReviewOnceAndNoFinishes() throws Exception {
        signIn("1");
        // Clears the stored flag, so the coming exit finds no review prompt shown yet.
        UserProperties.setReviewPromptShown(app, false);
        launchPastSplash();
        waitUntil(() -> shown(R.id.banner_layout));
        back();

        // With the flag clear, this exit attempt raises a TitleDialog. Its negative choice
        // finishes the activity and stores the flag, so the prompt comes once.
        back();
        TitleDialog prompt = (TitleDialog) lastDialog();
        assertNotNull(prompt);
        prompt.findViewById(R.id.negative_text_view).performClick();
        idle();

        assertTrue(main.isFinishing());
        assertTrue(UserProperties.isReviewPromptShown(app));
    }
}
