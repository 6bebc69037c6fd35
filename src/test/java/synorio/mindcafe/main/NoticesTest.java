/*
 * Checks the notice badge and the notice list dialog against notices written straight into the
 * server state, signing in as user 1 or user 3. notice adds a notice for user 1 before launch, so
 * the main screen's requests find it. badge reads whether the new-notice image is visible.
 * openNotices clicks the notice button and waits until the dialog's list holds at least one row.
 * broadcast sends the local sendBroadCastNotify broadcast, with or without its cnt extra, and
 * idles so the receiver has run before the badge is read.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.dialog2.NoticeDialog;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 5: the notice badge (GET /v1/members/notices and the "sendBroadCastNotify" broadcast), the
 * notice list dialog, and PUT /v1/members/notices/all when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends MainTestBase {

    /** A notice for user 1, as the server makes one when someone comments on story 101. */
    private void notice(String id, String contents) {
        // The add happens inside the state's monitor, the same lock the other state helpers take,
        // so the server never reads the list half changed.
        State state = server.state();
        synchronized (state) {
            State.Notice n = new State.Notice();
            n.id = id;
            n.userId = "1";
            n.room = "10";
            // bId 101 is the story the dialog must open, which aNoticeOpensItsStory checks through
            // the storyId extra.
            n.bId = "101";
            n.actionCd = "10";
            n.contents = contents;
            n.time = System.currentTimeMillis();
            state.notices.add(n);
        }
    }

    private boolean badge() {
        return shown(R.id.notice_new_image_view);
    }

    /**
     * Returns only after a row shows, so callers can read row 0 without first waiting on the list
     * request themselves.
     */
    private NoticeDialog openNotices() throws InterruptedException {
        click(R.id.notice_layout);
        NoticeDialog dialog = (NoticeDialog) lastDialog();
        waitUntil(() -> rows(dialog).size() > 0);
        return dialog;
    }

    /**
     * A RecyclerView has child views only after it has been laid out, so layout(list) comes before
     * counting. The rows are the attached child views, not the adapter's items.
     */
    private static List<View> rows(NoticeDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.notice_recycler_view);
        layout(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private void broadcast(String count) {
        Intent intent = new Intent("sendBroadCastNotify");
        // A null count sends the intent with no cnt extra at all, a case
        // theBroadcastCountSetsTheBadge checks on its own.
        if (count != null) intent.putExtra("cnt", count);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    @Test
    public void unreadNoticesShowTheBadgeAndReadingThemClearsIt() throws Exception {
        notice("n1", "새벽별님이 회원님의 이야기에 댓글을 남겼습니다: 괜찮아요");
        signIn("1");
        launchPastSplash();
        waitUntil(this::badge);

        NoticeDialog dialog = openNotices();
        assertEquals(List.of("새벽별님이 회원님의 이야기에 댓글을 남겼습니다: 괜찮아요"),
                texts(rows(dialog).get(0).findViewById(R.id.content_text_view)));
        // Closing the dialog marks the notices read. The badge then clears, and the server's copy
        // of the notice is set to confirmed.
        dialog.findViewById(R.id.close_layout).performClick();
        idle();

        waitUntil(() -> !badge());
        assertTrue(server.state().noticesOf("1").get(0).confirmed);
    }

    @Test
    public void withoutUnreadNoticesThereIsNoBadgeAndTheListShowsItsBlank() throws Exception {
        signIn("3");
        launchPastSplash();
        // settle lets the launch's notice request be answered first, so a missing badge is not
        // just an early read.
        settle();
        assertFalse(badge());

        click(R.id.notice_layout);
        NoticeDialog dialog = (NoticeDialog) lastDialog();
        // User 3 has no notices, so the dialog ends on its blank layout with the loading bar gone.
        waitUntil(() -> dialog.findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_bar_layout).getVisibility());
    }

    @Test
    public void aNoticeOpensItsStory() throws Exception {
        notice("n1", "새벽별님이 회원님의 이야기에 공감했습니다.");
        signIn("1");
        launchPastSplash();

        NoticeDialog dialog = openNotices();
        rows(dialog).get(0).findViewById(R.id.content_layout).performClick();

        ShadowActivity.IntentForResult story = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StoryDetailActivityKt.class.getName(), story.intent.getComponent().getClassName());
        assertEquals("101", story.intent.getStringExtra("storyId"));
        // The story opens for result with request code 2, the same code OpeningExtrasTest expects
        // for stories.
        assertEquals(2, story.requestCode);
    }

    @Test
    public void theBroadcastCountSetsTheBadge() throws Exception {
        signIn("3");
        launchPastSplash();
        settle();

        // The cnt extra drives the badge: "2" shows it, "0" hides it, and a missing cnt shows it.
        broadcast("2");
        assertTrue(badge());
        broadcast("0");
        assertFalse(badge());
        broadcast(null);
        assertTrue(badge());
    }
}
