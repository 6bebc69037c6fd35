/*
 * Tests the search menu. It covers the suggested tags, which the main screen stores in Realm and
 * the search shows as a row of text views. It also covers searching by a tapped tag or by typed
 * words, with results in a recycler view. openSearch reaches the fragment through the bottom
 * navigation and lays it out so its views can be read. The helpers below it read the suggestions
 * and the result rows.
 */
package synorio.mindcafe.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.search.SearchFragmentKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Job 2: the search's suggested tags (from Realm) and searching by a tag or by words, with paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StoriesTestBase {

    /** Opens the search menu once the main screen stored the suggested tags. */
    private SearchFragmentKt openSearch(MainActivity main) {
        // Clicking the bottom navigation's search entry makes the main screen show its search
        // fragment, which is then fetched and laid out.
        click(main.findViewById(R.id.bottom_navigation_layout).findViewById(R.id.search_layout));
        SearchFragmentKt search = main.getSearchFragment();
        layout(search.getView());
        return search;
    }

    private static List<String> suggestions(SearchFragmentKt search) {
        LinearLayout words = search.getView().findViewById(R.id.recommend_search_word_list_layout);
        List<String> out = new ArrayList<>();
        // Every child of the suggestion layout is cast to TextView, so the layout must hold only
        // text views.
        for (int i = 0; i < words.getChildCount(); i++) out.add(((TextView) words.getChildAt(i)).getText().toString());
        return out;
    }

    private static RecyclerView results(SearchFragmentKt search) {
        return search.getView().findViewById(R.id.search_recycler_view);
    }

    @Test
    public void aSuggestedTagSearchesTheStoriesCarryingIt() throws Exception {
        signIn("3");
        MainActivity main = openMain();
        // Waiting for Realm to hold all six tags before opening the search means the suggestions
        // are complete when read.
        waitUntil(() -> storedTags() == 6);
        SearchFragmentKt search = openSearch(main);

        // The six symptom tags of GET /api/story_recommend_hashtags.
        List<String> shown = suggestions(search);
        assertEquals(6, shown.size());
        assertTrue(shown.containsAll(List.of("#불면", "#식욕저하", "#두근거림", "#집중력저하", "#피로", "#두통")));

        for (int i = 0; i < shown.size(); i++) {
            // Each child is looked up again because the list holds only the text, and only the
            // matching tag gets clicked.
            TextView word = (TextView) ((LinearLayout) search.getView().findViewById(R.id.recommend_search_word_list_layout)).getChildAt(i);
            if (word.getText().toString().equals("#두근거림")) click(word);
        }

        // Only one seeded story carries this tag.
        waitUntil(() -> titles(results(search)).size() == 1);
        assertEquals(List.of("발표 전날 잠이 안 와요"), titles(results(search)));
        // The tapped tag is written into the search field, and the suggestion scroll view hides
        // once results show.
        assertEquals("#두근거림", ((EditText) main.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.GONE, search.getView().findViewById(R.id.recommend_search_word_scroll_view).getVisibility());
    }

    @Test
    public void typedWordsSearchTheStoriesPageByPage() throws Exception {
        // All twenty added titles contain the typed word, and no seeded title is expected to
        // match.
        for (int i = 0; i < 20; i++) addStory(String.valueOf(900 + i), "2", "1001", "산책 " + i, 5 + i);
        signIn("3");
        MainActivity main = openMain();
        SearchFragmentKt search = openSearch(main);

        ((EditText) main.findViewById(R.id.search_edit_text)).setText("산책");
        click(main.findViewById(R.id.search_button_layout));

        waitUntil(() -> titles(results(search)).size() >= 20);
        // The extra wait lets any surplus page arrive. Exactly 20 titles, all distinct, then show
        // that each result was appended once.
        driver.waitFor(300);
        assertEquals(20, new HashSet<>(titles(results(search))).size());
        assertEquals(20, titles(results(search)).size());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        signIn("3");
        MainActivity main = openMain();
        SearchFragmentKt search = openSearch(main);

        ((EditText) main.findViewById(R.id.search_edit_text)).setText("없는 말");
        click(main.findViewById(R.id.search_button_layout));

        // An empty result shows the blank layout with its message instead of rows.
        waitUntil(() -> search.getView().findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE);
        assertTrue(titles(results(search)).isEmpty());
        assertEquals("해당 키워드에 대한 결과가 없습니다.\n다른 키워드를 입력해 주세요.", text(search.getView(), R.id.blank_text_view));
    }
}
