package synorio.mindcafe.storywrite;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import synorio.mindcafe.AppDriver;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.PreferenceRecord;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.counseling.TranslatedName;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared ground of the storywrite tests (not a test itself): a stub server per class, user 1
 * ("마음지기") signed in, and the Realm holding what the main screen stores at start (categories,
 * symptom tags) and no drafts.
 */
public abstract class StoryWriteFixture {
    protected static StubServer server;
    protected Application app;
    protected AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signInAndSeedRealm() {
        app = RuntimeEnvironment.getApplication();
        server.state().sessions.put("storywrite-session", "1");
        UserProperties.setUserId(app, "1");
        UserProperties.setCookie(app, "session=storywrite-session; Path=/");
        UserProperties.setAuthMethod(app, "1", "account");
        driver = new AppDriver(System.out);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(PreferenceRecord.class).findAll().deleteAllFromRealm();
        realm.where(TranslatedName.class).findAll().deleteAllFromRealm();
        realm.where(MarkerRecord.class).findAll().deleteAllFromRealm();
        RealmList<RealmObject> records = new RealmList<>();
        for (String[] c : new String[][] {{"1", "우울"}, {"2", "불안"}, {"1001", "일상"}, {"1016", "응원"}, {"1999", "자유"}}) {
            TranslatedName category = new TranslatedName();
            category.assignId(c[0]);
            category.assignNameTranslated(c[1]);
            records.add(category);
        }
        for (String tag : new String[] {"불면", "피로"}) {
            MarkerRecord marker = new MarkerRecord();
            marker.updateValue(tag);
            records.add(marker);
        }
        realm.copyToRealm(records);
        realm.commitTransaction();
        realm.close();
    }

    /** The main screen as the launcher opens it for the signed-in user, past its splash. */
    protected MainActivity launchMain() throws InterruptedException {
        AppConfig.setAutoLoginEnabled(app, true);
        AppConfig.setFirstCheck(app, true);
        UserProperties.setReviewPromptShown(app, true);
        MainActivity main = (MainActivity) driver.launch(new Intent(app, MainActivity.class));
        driver.waitFor(3000);
        return main;
    }

    /** The drafts stored for a story type. */
    protected static List<PreferenceRecord> drafts(String storyType) {
        return Realm.getDefaultInstance().where(PreferenceRecord.class).equalTo("storyType", storyType).findAll();
    }

    /** A story of user 1 on the server. */
    protected static State.Story serverStory(String id, String categoryId, String title, String contents) {
        State.Story s = new State.Story();
        s.id = id;
        s.registererId = "1";
        s.categoryId = categoryId;
        s.title = title;
        s.contents = contents;
        s.backgroundImageId = "bg2";
        s.time = System.currentTimeMillis() - 60_000;
        server.state().stories.put(id, s);
        return s;
    }

    /** Lets Volley answer until the condition holds (at most 10 s). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) driver.waitFor(100);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Moves the clock past the 2 s guard of the app's debounced buttons. */
    protected void passDebounce() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    protected boolean shown(String id) {
        try {
            return driver.find(id).getVisibility() == View.VISIBLE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
