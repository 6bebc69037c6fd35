/*
 * Drives the postit board and the profile screen as user 1 against stub server state, reading rows
 * straight from the RecyclerView's attached children. openBoard builds the board activity and
 * waits until the seeded anonymous postit is drawn, so each board test starts from a loaded first
 * page. Dialogs opened from rows or from the floating button are taken from ShadowDialog's latest
 * dialog. Server-side effects are read from State while synchronized on it. Every tap goes through
 * click, which passes time before tapping and idles afterwards.
 */
package synorio.mindcafe.postits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import synorio.mindcafe.R;
import synorio.mindcafe.main.MainTestBase;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.dialog2.PostitEditDialog;
import synorio.mindcafe.ui.view.dialog2.PostitMoreDialog;
import synorio.mindcafe.ui.view.postit.adapter.PostitAdapter;
import synorio.mindcafe.ui.view.refactoring.maincontents.postit.view.PostitActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;

import java.util.ArrayList;
import java.util.List;

/**
 * The postit board of the open theme, writing, the menu on one's own and on another's postit,
 * empathy, and one user's postits. Seed: theme 1 holds 301 (user 1) and 302 (user 2, anonymous);
 * theme 2 holds 303 (user 3).
 */
@RunWith(RobolectricTestRunner.class)
public class PostitsTest extends MainTestBase {
    /**
     * Set by openBoard and read by list, contents and row, so each board test calls openBoard
     * first.
     */
    private PostitActivity board;

    private PostitActivity openBoard() throws InterruptedException {
        signIn("1");
        board = Robolectric.buildActivity(PostitActivity.class, new Intent(app, PostitActivity.class)).setup().get();
        // Waiting on this content confirms that the first page has arrived and been laid out.
        waitUntil(() -> contents().contains("쉬어도 괜찮아."));
        return board;
    }

    @Test
    public void theBoardShowsTheOpenThemesPostitsWithAnonymousWritersHidden() throws InterruptedException {
        openBoard();
        // Only theme 1's postits appear, 301 first and then 302; theme 2's 303 is absent.
        assertEquals(List.of("오늘도 잘 버텼어, 고생했어.", "쉬어도 괜찮아."), contents());
        assertEquals("마음지기", text(row("오늘도 잘 버텼어, 고생했어."), R.id.nickname_text_view));
        assertEquals(app.getString(R.string.unknown), text(row("쉬어도 괜찮아."), R.id.nickname_text_view));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() throws InterruptedException {
        // 25 more postits on theme 1, older than the seed's: 27 in all, 20 a page.
        State state = server.state();
        // The writes to state are made while holding its monitor, just as every read of state in
        // this class is.
        synchronized (state) {
            for (int i = 0; i < 25; i++) {
                State.Postit p = new State.Postit();
                p.id = String.valueOf(400 + i);
                p.registererId = "2";
                p.themeId = "1";
                p.backgroundNo = "1";
                p.contents = "포스팃 " + i;
                // Each extra postit is a day plus i minutes older than now; for example, i = 3
                // gives now − 86,400,000 − 180,000 ms, so each one is a minute older than the one
                // before.
                p.time = System.currentTimeMillis() - 86_400_000L - i * 60_000L;
                state.postits.put(p.id, p);
            }
        }
        openBoard();
        assertEquals(20, contents().size());
        // The scroll view is measured and laid out explicitly at 1080 by 1600 so that it has a
        // size and a child height to scroll against.
        androidx.core.widget.NestedScrollView scroll = board.findViewById(R.id.nested_scroll_view);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 1600);
        // Scrolling by the child's full measured height reaches the bottom, which loads the next
        // page: 20 rows plus the remaining 7 makes 27.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitUntil(() -> contents().size() == 27);
    }

    @Test
    public void aWrittenPostitIsSentToTheThemeAndShownAndAnEmptyOneIsNot() throws InterruptedException {
        openBoard();
        click(board.findViewById(R.id.floating_action_button));
        PostitEditDialog edit = (PostitEditDialog) ShadowDialog.getLatestDialog();
        // Submitting with empty text keeps the dialog open and sends nothing, so the server still
        // holds the three seeded postits.
        click(edit.findViewById(R.id.submit_layout));
        assertTrue(edit.isShowing());
        assertEquals(3, postitCount());

        ((EditText) edit.findViewById(R.id.postit_edit_text)).setText("산책하고 왔어요");
        click(edit.findViewById(R.id.submit_layout));
        waitUntil(() -> contents().contains("산책하고 왔어요"));
        assertEquals(4, postitCount());
    }

    @Test
    public void onesOwnPostitCanBeEditedAndDeleted() throws InterruptedException {
        openBoard();
        PostitMoreDialog menu = menuOf("오늘도 잘 버텼어, 고생했어.");
        // The menu on one's own postit hides the report entry, while the menu on another's postit
        // hides edit and delete.
        assertEquals(View.GONE, menu.findViewById(R.id.flag_layout).getVisibility());

        click(menu.findViewById(R.id.edit_layout));
        PostitEditDialog edit = (PostitEditDialog) ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.postit_edit_text);
        assertEquals("오늘도 잘 버텼어, 고생했어.", text.getText().toString());
        text.setText("오늘도 잘 버텼어");
        click(edit.findViewById(R.id.submit_layout));
        waitUntil(() -> contents().contains("오늘도 잘 버텼어"));

        menu = menuOf("오늘도 잘 버텼어");
        click(menu.findViewById(R.id.delete_layout));
        // Delete asks for confirmation in an AlertDialog, and the positive button sends the
        // delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !contents().contains("오늘도 잘 버텼어"));
    }

    @Test
    public void anothersPostitCanOnlyBeReported() throws InterruptedException {
        openBoard();
        PostitMoreDialog menu = menuOf("쉬어도 괜찮아.");
        assertEquals(View.GONE, menu.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete_layout).getVisibility());

        click(menu.findViewById(R.id.flag_layout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The check looks for 302 anywhere in the reports' string form rather than in a particular
        // field.
        State state = server.state();
        waitUntil(() -> {
            synchronized (state) {
                return state.reports.toString().contains("302");
            }
        });
    }

    @Test
    public void empathyTogglesAndShowsTheCount() throws InterruptedException {
        openBoard();
        PostitAdapter adapter = (PostitAdapter) list().getAdapter();
        click(row("쉬어도 괜찮아.").findViewById(R.id.like_layout));
        // The count shows at once; the row is bound again as liked when the server answers.
        waitUntil(() -> adapter.getTagMap().containsKey("302"));
        assertEquals("1", text(row("쉬어도 괜찮아."), R.id.like_text_view));
        click(row("쉬어도 괜찮아.").findViewById(R.id.like_layout));
        waitUntil(() -> !adapter.getTagMap().containsKey("302"));
        assertEquals("0", text(row("쉬어도 괜찮아."), R.id.like_text_view));
    }

    @Test
    public void aProfileListsThatUsersPostits() throws InterruptedException {
        signIn("1");
        // User 3's postit 303 belongs to theme 2, so the profile lists it although the board does
        // not.
        showsPostitOnProfile("3", "고양이 영상 보기");
        // One's own id opens my page's tabs, with my postits.
        showsPostitOnProfile("1", "오늘도 잘 버텼어, 고생했어.");
    }

    /**
     * Builds a fresh profile activity and, on each poll, lays out its decor view and checks
     * whether the given text appears among its views.
     */
    private void showsPostitOnProfile(String userId, String content) throws InterruptedException {
        Intent intent = new Intent(app, UserInfoActivityKt.class).putExtra("userId", userId);
        android.app.Activity profile = Robolectric.buildActivity(UserInfoActivityKt.class, intent).setup().get();
        waitUntil(() -> {
            layout(profile.getWindow().getDecorView());
            return texts(profile.getWindow().getDecorView()).contains(content);
        });
    }

    private PostitMoreDialog menuOf(String content) {
        click(row(content).findViewById(R.id.option_layout));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PostitMoreDialog);
        return (PostitMoreDialog) d;
    }

    /**
     * Counts every postit on the server, whatever its theme.
     */
    private int postitCount() {
        State state = server.state();
        synchronized (state) {
            return state.postits.size();
        }
    }

    /**
     * Each tap is preceded by pass(3000) and followed by idle(), so the work the tap posts has run
     * before the next line looks at dialogs or rows.
     */
    private void click(View v) {
        pass(3000);
        v.performClick();
        idle();
    }

    /**
     * Lays out the window and then the list on every call, so the child views match the adapter's
     * latest data; only attached rows are children, not the whole adapter.
     */
    private RecyclerView list() {
        RecyclerView list = board.findViewById(R.id.postit_recycler_view);
        layout(board.getWindow().getDecorView());
        layout(list);
        return list;
    }

    private List<String> contents() {
        RecyclerView list = list();
        List<String> out = new ArrayList<>();
        // Reads the attached children in index order, so the list holds the visible rows as they
        // are laid out.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.content_text_view));
        return out;
    }

    /**
     * Returns the first attached row whose content matches exactly, or fails the test if none
     * does.
     */
    private View row(String content) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (content.equals(text(list.getChildAt(i), R.id.content_text_view))) return list.getChildAt(i);
        }
        throw new AssertionError("no postit " + content);
    }
}
