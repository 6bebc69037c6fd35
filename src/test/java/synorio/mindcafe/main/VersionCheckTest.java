/*
 * Sets the latest and forced version names in the server's catalog, launches the main screen, and
 * reads the dialog raised by the compatibility check. latest writes both names under the state's
 * lock before launch, so the check sees them. versionDialog waits until the newest dialog is a
 * TitleDialog and returns it. With this build at 3.6.2, the outcomes are: a latest of 3.7.0 with
 * forced 3.0.0 gives the optional dialog; a forced 3.6.5 gives the forced one; and the seeded
 * catalog gives none.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.util.TitleDialog;

/**
 * Job 4: GET /api/check-compatibility against this build (3.6.2): an optional update dialog, or a
 * forced one whose every way out ends the app (not pressed here: it ends the test's JVM too).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends MainTestBase {

    private void latest(String version, String forced) {
        State state = server.state();
        synchronized (state) {
            JsonObject latest = state.catalog.getAsJsonObject("latest_version");
            latest.addProperty("app_version_name", version);
            latest.addProperty("forced_version_name", forced);
        }
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the dialog.
     */
    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private TitleDialog versionDialog() throws InterruptedException {
        waitUntil(() -> lastDialog() instanceof TitleDialog);
        return (TitleDialog) lastDialog();
    }

    @Test
    public void aNewerVersionOffersAnOptionalUpdate() throws Exception {
        latest("3.7.0", "3.0.0");
        signIn("1");
        launch();

        TitleDialog dialog = versionDialog();
        assertEquals("새 버전이 나왔습니다. 업데이트해 주세요.", text(dialog, R.id.message_text_view));
        // The positive choice starts the store page, closes the dialog and leaves the activity
        // running.
        dialog.findViewById(R.id.positive_text_view).performClick();
        assertEquals("market://details?id=synorio.mindcafe", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theOptionalUpdateCanBeDeclined() throws Exception {
        latest("3.7.0", "3.0.0");
        signIn("1");
        launch();

        TitleDialog dialog = versionDialog();
        // Declining closes the dialog, keeps the activity and starts nothing.
        dialog.findViewById(R.id.negative_text_view).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aVersionBelowTheForcedOneGetsTheForcedUpdateOnly() throws Exception {
        latest("3.7.0", "3.6.5");
        signIn("1");
        launch();

        TitleDialog dialog = versionDialog();
        assertEquals("이 버전은 더 이상 쓸 수 없습니다. 업데이트가 필요합니다.", text(dialog, R.id.message_text_view));
        // The forced dialog hides its negative choice and ignores touches outside. dialogs()
        // holding one entry shows no optional dialog came up beside it.
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_text_view).getVisibility());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(1, dialogs().size());
    }

    @Test
    public void theLatestVersionGetsNoDialog() throws Exception {
        signIn("1");
        launch();
        // Waits for the banner, then settles the requests already sent, so the check's reply has
        // had its chance to raise a dialog before none is asserted.
        waitUntil(() -> shown(R.id.banner_layout));
        settle();

        assertTrue(dialogs().isEmpty());
    }
}
