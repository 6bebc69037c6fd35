/*
 * Checks what the main screen does with the server's catalogue. As the tests assert, the
 * categories are split by id over the bottom sheet's three chip groups: ids below 1000 go to
 * therapy, 1016 (응원) goes to cheering, and the other ids from 1000 up go to everyday. Every served
 * category is also stored in Realm as a TranslatedName. Picking a chip collapses the sheet, shows
 * the category's name and reloads the list on screen, which the tests find among the story
 * fragment's children by their type argument. The hashtag test compares the stored record counts
 * with the served symptom, negative and positive lists.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.model.LabelRecord;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.ValueRecord;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment;
import synorio.mindcafe.volley.counseling.TranslatedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: GET /api/categories fills the category sheet and the local store, picking a chip reloads
 * the shown story lists; GET /api/story_recommend_hashtags fills the hashtag records.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends MainTestBase {

    /**
     * Chip labels in group order, for comparing against the expected name lists.
     */
    private static List<String> names(List<Chip> chips) {
        List<String> out = new ArrayList<>();
        for (Chip c : chips) out.add(c.getText().toString());
        return out;
    }

    private static int id(Chip chip) {
        // Each chip's tag is the TranslatedName it was built from; parsing its id string lets the
        // tests check the id ranges.
        return Integer.parseInt(((TranslatedName) chip.getTag()).getId());
    }

    private void categoriesArrived() throws InterruptedException {
        // Chips only appear once the categories reply is handled, so a non-empty therapy group
        // marks its arrival.
        waitUntil(() -> chips(R.id.therapy_category_chip_group).size() > 0);
    }

    /** The texts of a story list's rows, once its reply came. */
    private static List<String> rowTexts(Fragment list) {
        View v = list.getView();
        // Laying the view out first gives the recycler view its child rows, so their texts can be
        // read.
        layout(v);
        return texts(v.findViewById(R.id.story_recycler_view));
    }

    /** The shown page of the story menu: the latest stories (type 1) or the recommended (type 2). */
    private StoryListPagingFragment page(int type) {
        for (Fragment f : main.getStoryFragment().getChildFragmentManager().getFragments()) {
            // Matches on the "type" argument the page was created with; the throw makes a missing
            // page fail at once instead of handing back null.
            if (f instanceof StoryListPagingFragment && f.getArguments().getInt("type") == type) return (StoryListPagingFragment) f;
        }
        throw new AssertionError("no story page of type " + type);
    }

    @Test
    public void theCategoriesAreSplitByIdIntoTheSheetsGroupsAndStored() throws Exception {
        signIn("1");
        launchPastSplash();
        categoriesArrived();

        List<Chip> therapy = chips(R.id.therapy_category_chip_group);
        List<Chip> cheering = chips(R.id.cheering_category_chip_group);
        List<Chip> everyday = chips(R.id.default_category_chip_group);
        // Only the first six names are compared, so the catalogue can hold more categories without
        // breaking this check.
        assertEquals(List.of("우울", "불안", "대인관계", "자존감", "스트레스", "수면"), names(therapy).subList(0, 6));
        assertEquals(List.of("응원"), names(cheering));
        assertEquals(List.of("일상", "연애", "가족", "직장", "학업", "건강"), names(everyday).subList(0, 6));
        // Every therapy id is below 1000, and every everyday id is 1000 or above and not 1016, the
        // cheering id.
        for (Chip c : therapy) assertTrue(id(c) < 1000);
        for (Chip c : everyday) assertTrue(id(c) >= 1000 && id(c) != 1016);
        // The all chip starts checked, meaning no category is picked.
        assertTrue(((Chip) own(R.id.all_category_chip)).isChecked());

        // Both the chip total and the stored record count must equal the served count, so no
        // category is dropped or doubled.
        int served = server.state().catalog.getAsJsonArray("categories").size();
        assertEquals(served, therapy.size() + cheering.size() + everyday.size());
        List<String> stored = new ArrayList<>();
        for (TranslatedName t : stored(TranslatedName.class)) stored.add(t.getId() + " " + t.getNameTranslated());
        assertEquals(served, stored.size());
        assertTrue(stored.contains("1016 응원"));
    }

    @Test
    public void theRecommendedHashtagsAreStoredForWritingAndSearch() throws Exception {
        signIn("1");
        launch();
        JsonObject served = server.state().catalog.getAsJsonObject("hashtags");
        // The wait is on the symptom records; the negative and positive counts are compared once
        // it is met.
        waitUntil(() -> stored(MarkerRecord.class).size() == served.getAsJsonArray("symptom").size());

        assertEquals(served.getAsJsonArray("negative").size(), stored(LabelRecord.class).size());
        assertEquals(served.getAsJsonArray("positive").size(), stored(ValueRecord.class).size());
    }

    @Test
    public void pickingAChipReloadsTheShownListWithThatCategory() throws Exception {
        signIn("1");
        launchPastSplash();
        categoriesArrived();
        // Switching to the latest tab first makes page(1) the list on screen.
        main.getStoryFragment().selectLatestTab();
        StoryListPagingFragment latest = page(1);
        // Waiting for the unfiltered list before filtering means the later check sees a reload and
        // not the first load.
        waitUntil(() -> rowTexts(latest).contains("요즘 아무것도 하기 싫어요"));
        click(R.id.category_layout);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(own(R.id.bottom_sheet_layout));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // Index 1 of the therapy group is 불안, by the order checked in the first test.
        chips(R.id.therapy_category_chip_group).get(1).performClick();
        pass(1000);

        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("불안", ((TextView) own(R.id.category_text_view)).getText().toString());
        assertFalse(((Chip) own(R.id.all_category_chip)).isChecked());
        // After the pick, the story menu reports tab index 4.
        assertEquals(4, main.getStoryFragment().getCurrentTabIndex());
        // The list must both gain a story of the category and lose the unfiltered one, so a list
        // that was never reloaded cannot pass.
        waitUntil(() -> rowTexts(latest).contains("발표 전날 잠이 안 와요")
                && !rowTexts(latest).contains("요즘 아무것도 하기 싫어요"));
    }

    @Test
    public void theAllChipClearsTheCategoryAndReturnsToTheRecommendedList() throws Exception {
        signIn("1");
        launchPastSplash();
        categoriesArrived();
        // The cheering group's only chip is 응원.
        chips(R.id.cheering_category_chip_group).get(0).performClick();
        pass(1000);
        assertEquals("응원", ((TextView) own(R.id.category_text_view)).getText().toString());

        own(R.id.all_category_chip).performClick();
        pass(1000);

        // The label goes back to the text of main.getCategoryName() and no category stays
        // selected.
        assertEquals(main.getCategoryName(), ((TextView) own(R.id.category_text_view)).getText().toString());
        assertEquals(null, main.getSelectedCategory());
        assertFalse(chips(R.id.cheering_category_chip_group).get(0).isChecked());
        // Tab index 0 again, where the all chip leaves the story menu.
        assertEquals(0, main.getStoryFragment().getCurrentTabIndex());
    }

    @Test
    public void onTheEmpathisedMenuAChipReloadsItsList() throws Exception {
        signIn("1");
        launchPastSplash();
        categoriesArrived();
        // This opens the empathised menu, whose list comes from main.getPagingFragment and not
        // from the story menu's pages.
        click(R.id.empathy_filter_layout);
        StoryListPagingFragment empathised = main.getPagingFragment();
        waitUntil(() -> rowTexts(empathised).contains("요즘 아무것도 하기 싫어요"));

        // The everyday group's first chip is 일상.
        chips(R.id.default_category_chip_group).get(0).performClick();
        pass(1000);

        // The menu type is still reported as 4 after the pick, and the list is checked for the
        // change in this menu.
        assertEquals(4, main.getMenuType());
        waitUntil(() -> rowTexts(empathised).contains("작은 행복")
                && !rowTexts(empathised).contains("요즘 아무것도 하기 싫어요"));
    }
}
