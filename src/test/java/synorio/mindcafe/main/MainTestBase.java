package synorio.mindcafe.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.model.LabelRecord;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.ValueRecord;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.counseling.DocumentInfo;
import synorio.mindcafe.volley.counseling.TranslatedName;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the main screen tests: a fresh stub server per test, a signed-in user with
 * auto-login (seed user 1, 마음지기), an empty local store, and MainActivity started as the
 * launcher starts it. Seed (stubs/server/seed/catalog.json): active banners 1 and 2, categories
 * 1-6 (therapy), 1001-1006 (default) and 1016 (cheering), latest version 3.6.2 (this build).
 */
public abstract class MainTestBase extends AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void emptyStore() {
        // The stand-in store lives as long as the test JVM; each test starts from an empty one.
        clear(DocumentInfo.class, TranslatedName.class, LabelRecord.class, ValueRecord.class, MarkerRecord.class);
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

    /** Lets the replies to requests already sent arrive and the app handle them. */
    protected void settle() throws InterruptedException {
        AppDriver.awaitRequests();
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
