package synorio.mindcafe.stories;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared setup of the stories tests: a fresh stub server per test, a signed-in user with
 * auto-login, and the screens (the main screen's story menu, the search, the story detail) run by
 * the AppDriver so that started screens and their results travel as on a device. Seed
 * (stubs/server/seed/community.json): users 1 마음지기, 2 새벽별, 3 가랑비; stories 101 (user 1,
 * 우울, empathy by 2 and 3), 102 (user 3, 불안), 103 (user 2, 응원, pick), 104 (user 1,
 * anonymous), 105 (user 3), 106 (user 2, 수면).
 */
public abstract class StoriesTestBase extends AppTestBase {

    /** Starts the main screen (its story menu comes first) and lets the splash pass. */
    protected MainActivity openMain() throws InterruptedException {
        driver.launch(new Intent(app, MainActivity.class));
        later();
        return (MainActivity) driver.current();
    }

    /** Starts the story screen of a story and waits until the story is shown. */
    protected StoryDetailActivityKt openStory(String storyId) throws InterruptedException {
        driver.launch(new Intent(app, StoryDetailActivityKt.class).putExtra("storyId", storyId));
        return storyShown();
    }

    /** The story screen on top, once its story is shown. */
    protected StoryDetailActivityKt storyShown() throws InterruptedException {
        StoryDetailActivityKt screen = (StoryDetailActivityKt) driver.current();
        waitUntil(() -> text(screen, R.id.content_text_view).length() > 0);
        return screen;
    }

    /** The feed page of the main screen's story menu with the given list type (2, 11, 5, 6, 1). */
    protected StoryListPagingFragment page(int type) {
        MainActivity main = (MainActivity) driver.current();
        for (Fragment f : main.getStoryFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof StoryListPagingFragment && f.getArguments() != null && f.getArguments().getInt("type") == type) {
                return (StoryListPagingFragment) f;
            }
        }
        throw new AssertionError("no feed page of type " + type);
    }

    protected static RecyclerView list(StoryListPagingFragment page) {
        return page.getView().findViewById(R.id.story_recycler_view);
    }

    /** The titles of a list's rows, top first. */
    protected static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) out.add(text(r, R.id.title_text_view));
        return out;
    }

    protected static View row(RecyclerView list, String title) {
        for (View r : rows(list)) if (text(r, R.id.title_text_view).equals(title)) return r;
        throw new AssertionError("no row \"" + title + "\" in " + titles(list));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the app and lets what it started come up. */
    protected void click(View v) {
        v.performClick();
        driver.settle();
    }

    /** Pulls a list down to refresh, as the finger does. */
    protected void pullToRefresh(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        driver.settle();
    }

    // ---- the server's side, read and written under its lock ----

    protected State.Story story(String id) {
        State state = server.state();
        synchronized (state) {
            return state.stories.get(id);
        }
    }

    /** Adds a public story to the server, written minutesAgo minutes ago. */
    protected State.Story addStory(String id, String userId, String categoryId, String title, long minutesAgo) {
        State state = server.state();
        synchronized (state) {
            State.Story s = new State.Story();
            s.id = id;
            s.registererId = userId;
            s.categoryId = categoryId;
            s.title = title;
            s.contents = title + "에 대한 이야기";
            s.time = System.currentTimeMillis() - minutesAgo * 60_000;
            state.stories.put(id, s);
            return s;
        }
    }

    protected List<Map<String, String>> reports(String kind) {
        State state = server.state();
        synchronized (state) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : state.reports) if (kind.equals(r.get("kind"))) out.add(r);
            return out;
        }
    }

    /** The suggestion tags the main screen stored from GET /api/story_recommend_hashtags. */
    protected static int storedTags() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(MarkerRecord.class).findAll().size();
        } finally {
            realm.close();
        }
    }
}
