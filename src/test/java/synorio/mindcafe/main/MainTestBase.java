package synorio.mindcafe.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.ui.view.model.LabelRecord;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.ValueRecord;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.counseling.DocumentInfo;
import synorio.mindcafe.volley.counseling.TranslatedName;

import io.realm.Realm;
import io.realm.RealmObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the main screen tests: a fresh stub server per test, a signed-in user with
 * auto-login (seed user 1, 마음지기), an empty local store, and MainActivity started as the
 * launcher starts it. Seed (stubs/server/seed/catalog.json): active banners 1 and 2, categories
 * 1-6 (therapy), 1001-1006 (default) and 1016 (cheering), latest version 3.6.2 (this build).
 */
public abstract class MainTestBase {
    protected StubServer server;
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // The stand-in store lives as long as the test JVM; each test starts from an empty one.
        clear(DocumentInfo.class, TranslatedName.class, LabelRecord.class, ValueRecord.class, MarkerRecord.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens a session on the stub server for the user and stores it the way a login does; the
     * self-diagnosis prompt and the review prompt count as seen unless a test says otherwise.
     */
    protected void signIn(String userId) {
        String token = "test-" + userId + "-" + System.nanoTime();
        State state = server.state();
        synchronized (state) {
            state.sessions.put(token, userId);
        }
        UserProperties.setUserId(app, userId);
        UserProperties.setCookie(app, "session=" + token + "; Path=/");
        UserProperties.setAuthMethod(app, userId, "account");
        AppConfig.setAutoLoginEnabled(app, true);
        AppConfig.setFirstCheck(app, true);
        UserProperties.setReviewPromptShown(app, true);
    }

    /** Starts MainActivity with the extras given as key, value pairs. */
    protected MainActivity launch(String... extras) {
        Intent intent = new Intent(app, MainActivity.class);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Starts MainActivity, lets the splash (2.5 s) pass and the first replies arrive. */
    protected MainActivity launchPastSplash(String... extras) throws InterruptedException {
        launch(extras);
        pass(2600);
        return main;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on (the splash, the screens' double-tap guards). */
    protected void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets about a second of frames pass, drawing the window each time: the drawer slides in
     * computeScroll, which only a draw calls.
     */
    protected void frames() {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            pass(100);
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /**
     * A view of the main screen's own layout by id; the menus' fragments are left out, since some
     * of their views carry the same ids (postit_layout, search_layout ...).
     */
    protected View own(int id) {
        View found = own(main.getWindow().getDecorView(), id);
        if (found == null) throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
        return found;
    }

    private static View own(View v, int id) {
        if (v.getId() == id) return v;
        if (!(v instanceof ViewGroup) || v.getId() == R.id.fragment_body_layout) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = own(g.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks a view of the main screen after the double-tap guard's interval; lets it settle. */
    protected void click(int id) {
        pass(3000);
        own(id).performClick();
        frames();
    }

    /** Presses back on the main screen and lets the drawer or sheet settle. */
    protected void back() {
        main.onBackPressed();
        frames();
    }

    /** Lets Volley's answers arrive until the condition holds (at most about 5 s). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) fail("condition not met");
    }

    /** Lets the replies to requests already sent arrive. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected boolean shown(int id) {
        return own(id).getVisibility() == View.VISIBLE;
    }

    /** The chips of a chip group of the category sheet. */
    protected List<Chip> chips(int groupId) {
        ChipGroup group = (ChipGroup) own(groupId);
        List<Chip> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add((Chip) group.getChildAt(i));
        return out;
    }

    /** The showing dialogs of the process, oldest first. */
    protected static List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.add(d);
        return out;
    }

    protected static Dialog lastDialog() {
        List<Dialog> showing = dialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /** The texts of the visible text views under a view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Lays a view out at a phone's size, so that lists create their rows. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The stored records of a class. */
    protected static <E extends RealmObject> List<E> stored(Class<E> clazz) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return new ArrayList<>(realm.where(clazz).findAll());
        } finally {
            realm.close();
        }
    }

    @SafeVarargs
    protected static void clear(Class<? extends RealmObject>... classes) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Class<? extends RealmObject> c : classes) realm.where(c).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
