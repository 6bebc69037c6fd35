package synorio.mindcafe.storywrite;

import android.content.Intent;

import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.PreferenceRecord;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectHashTagActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.counseling.TranslatedName;

import java.time.Duration;
import java.util.List;

/**
 * Shared ground of the storywrite tests (not a test itself): a stub server per test, user 1
 * ("마음지기") signed in, and the Realm holding what the main screen stores at start (categories,
 * symptom tags) and no drafts.
 */
public abstract class StoryWriteFixture extends AppTestBase {

    @Before
    public void signInAndSeedRealm() {
        signIn("1");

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
        MainActivity main = (MainActivity) driver.launch(new Intent(app, MainActivity.class));
        driver.waitFor(3000);
        return main;
    }

    /** The drafts stored for a story type. */
    protected static List<PreferenceRecord> drafts(String storyType) {
        return Realm.getDefaultInstance().where(PreferenceRecord.class).equalTo("storyType", storyType).findAll();
    }

    /** A story of user 1 on the server. */
    protected State.Story serverStory(String id, String categoryId, String title, String contents) {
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

    /** The hashtag screen of a "default" story, as the editor's register opens it. */
    protected Intent hashTagIntent(String categoryId, String title, String bodyText) {
        Intent intent = new Intent(app, SelectHashTagActivity.class);
        intent.putExtra("storyType", "default");
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("bodyText", bodyText);
        return intent;
    }

    /** Moves the clock past the 2 s guard of the app's debounced buttons. */
    protected void passDebounce() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }
}
