/*
 * Checks the counseling tab's counselor list and a counselor's profile against the stub server's
 * seeded counselors. openFindCounselor signs in and launches the main screen with the
 * findCounselor extra. It finds the counseling tab fragment and its child counselor fragment on
 * pager page 1, then waits for names. names() and rowOf() read the list's attached rows, and each
 * profile is built directly with Robolectric and read through its views. Where a tap leads is
 * checked through the next started activity.
 */
package synorio.mindcafe.counselors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import synorio.mindcafe.R;
import synorio.mindcafe.main.MainTestBase;
import synorio.mindcafe.ui.view.counseling.tabs.CounselingTabFragment;
import synorio.mindcafe.ui.view.findcounselor.FindCounselorFragment;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment;

import java.util.ArrayList;
import java.util.List;

/** The counseling menu, finding a counselor, a counselor's profile and the hand-off to mindpro. */
@RunWith(RobolectricTestRunner.class)
public class CounselorsTest extends MainTestBase {

    private FindCounselorFragment openFindCounselor() throws InterruptedException {
        signIn("1");
        // With findCounselor set to "true", the main screen opens the counseling tab on its
        // counselor page, index 1 of the pager, with the story list fragment beside it.
        launch("findCounselor", "true");
        pass(1000);
        // The tab is in the activity's fragment manager, but its pages are child fragments, so the
        // counselor fragment is looked up in the tab's child manager.
        CounselingTabFragment tabs = find(CounselingTabFragment.class, main.getSupportFragmentManager().getFragments());
        assertNotNull(tabs);
        ViewPager pager = tabs.getView().findViewById(R.id.category_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(find(StoryListPagingFragment.class, tabs.getChildFragmentManager().getFragments()) != null);
        FindCounselorFragment counselors = find(FindCounselorFragment.class, tabs.getChildFragmentManager().getFragments());
        assertNotNull(counselors);
        // Callers start from a list that already holds rows.
        waitUntil(() -> names(counselors).size() > 0);
        return counselors;
    }

    @Test
    public void theCounselingMenuListsCounselorsAndARowOpensTheProfile() throws InterruptedException {
        FindCounselorFragment counselors = openFindCounselor();
        assertEquals(List.of("한결 상담사", "다온 상담사", "바람 상담사"), names(counselors));

        RecyclerView list = counselors.getView().findViewById(R.id.find_counselor_recycler_view);
        // Only 다온's card shows the busy marker.
        assertEquals(View.VISIBLE, rowOf(list, "다온 상담사").findViewById(R.id.busy_layout).getVisibility());
        assertEquals(View.GONE, rowOf(list, "한결 상담사").findViewById(R.id.busy_layout).getVisibility());
        View row = rowOf(list, "다온 상담사").findViewById(R.id.counselor_card_view);
        pass(3000);
        row.performClick();
        // The card click opens the profile with that counselor's id, 9002, read from the main
        // activity's shadow.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CounselorProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9002", started.getStringExtra("counselorId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedCardShowsTheKindsOfCounsellingOfItsNewCounselor() throws InterruptedException {
        FindCounselorFragment counselors = openFindCounselor();
        RecyclerView list = counselors.getView().findViewById(R.id.find_counselor_recycler_view);
        // names() lays the list out first, so the rows bound below are attached.
        names(counselors);

        // 바람 상담사 offers no text chat; its card, bound again to 한결 상담사 as a scrolling list
        // reuses it, shows both of 한결's kinds.
        RecyclerView.ViewHolder card = list.getChildViewHolder(rowOf(list, "바람 상담사"));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter())
                .bindViewHolder(card, list.getChildAdapterPosition(rowOf(list, "한결 상담사")));
        // Both labels must come back VISIBLE, so binding has to set each label for every counselor
        // instead of only hiding labels.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.chat_text_view).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.ring_text_view).getVisibility());
    }

    @Test
    public void theNextPageLoadsWhenTheListReachesItsEnd() throws InterruptedException {
        // 24 more counselors like 9001: 27 in all, 20 a page.
        synchronized (server.state()) {
            // Copies counselor 0's JSON 24 times under the state lock, with ids 9100 to 9123 and
            // new nicknames; deepCopy keeps each copy separate from the original.
            com.google.gson.JsonArray all = server.state().counselors.getAsJsonArray("counselors");
            for (int i = 0; i < 24; i++) {
                com.google.gson.JsonObject c = all.get(0).getAsJsonObject().deepCopy();
                c.addProperty("id", String.valueOf(9100 + i));
                c.addProperty("nickname", "상담사 " + i);
                all.add(c);
            }
        }
        FindCounselorFragment counselors = openFindCounselor();
        // names() counts attached rows after layout, so reaching 27 shows that the second page
        // joined the list.
        waitUntil(() -> names(counselors).size() == 27);
    }

    @Test
    public void eachFilterNarrowsTheList() throws InterruptedException {
        FindCounselorFragment counselors = openFindCounselor();
        View root = counselors.getView();

        // Male only: the female switch off.
        click(root, R.id.female_layout);
        // With the female switch off, only 다온 and 바람 remain; clicking it again brings back all
        // three.
        waitUntil(() -> names(counselors).equals(List.of("다온 상담사", "바람 상담사")));
        click(root, R.id.female_layout);
        waitUntil(() -> names(counselors).size() == 3);

        // Text chat off: voice or telephone live chat remain.
        click(root, R.id.chat_layout);
        // Filters combine: turning chat off and then ring off narrows the list at each step.
        waitUntil(() -> names(counselors).equals(List.of("한결 상담사", "바람 상담사")));
        // Phone off as well: telephone live chat alone.
        click(root, R.id.ring_layout);
        waitUntil(() -> names(counselors).equals(List.of("바람 상담사")));
    }

    @Test
    public void aProProfileShowsTheLowestPricePerSessionCareersReviewsAndSchedule() throws InterruptedException {
        signIn("1");
        CounselorProfileActivity profile = openProfile("9001");
        // Templates: 500 has no price (skipped), 501 60000 for 1, 502 120000 for 4: 30000 for 4.
        waitUntil(() -> "30,000원".equals(text(profile, R.id.price_text_view)));
        // The quantity label names the session count of the template that gave the lowest price
        // per session.
        assertEquals("(4회기권)", text(profile, R.id.quantity_text_view));

        waitUntil(() -> text(profile, R.id.counselor_career_text_view).contains("대학 학생상담센터"));
        waitUntil(() -> text(profile, R.id.counselor_education_text_view).contains("상담심리학 석사"));
        // The review layout gets one child per review, and 9001 has two.
        waitUntil(() -> ((android.view.ViewGroup) profile.findViewById(R.id.counselor_review_list_layout)).getChildCount() == 2);
        // Monday's mask 66304 sets bits 8, 9 and 16: the first and third dots.
        waitUntil(() -> dot(profile, R.id.mon1_image_view) == R.drawable.ic_dot_mint);
        assertEquals(R.drawable.ic_dot_mint, dot(profile, R.id.mon3_image_view));
        assertTrue(dot(profile, R.id.mon2_image_view) != R.drawable.ic_dot_mint);
        // A Thursday slot is lit too, from Thursday's own mask.
        assertEquals(R.drawable.ic_dot_mint, dot(profile, R.id.thu4_image_view));
    }

    /**
     * Returns the resource id behind an ImageView's drawable, or 0 when it has none, so an unlit
     * dot never matches the mint dot.
     */
    private static int dot(CounselorProfileActivity activity, int id) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) activity.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void aCounselorWhoIsNotProGoesToTheCompanionApp() throws InterruptedException {
        signIn("1");
        CounselorProfileActivity profile = openProfile("9003");
        // 9003 is not pro, so the profile starts another activity on its own. Peeking leaves that
        // intent in place for the next line.
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent started = shadowOf(profile).getNextStartedActivity();
        // The hand-off may be an explicit component or a data URI, so either the package or the
        // data string must name the companion app's package.
        String target = started.getComponent() != null ? started.getComponent().getPackageName() : started.getDataString();
        assertTrue(target, target.contains("com.synorio.mindpro"));
    }

    @Test
    public void choosingACounselorHandsOffToTheCompanionAppsProductScreen() throws InterruptedException {
        signIn("1");
        CounselorProfileActivity profile = openProfile("9001");
        waitUntil(() -> text(profile, R.id.counselor_career_text_view).length() > 0);
        pass(3000);
        profile.findViewById(R.id.select_counselor_layout).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        // Choosing a counselor opens the companion app's product screen with the counselor id and
        // finishes the profile.
        assertEquals("com.synorio.mindpro.ui.view.findpro.view.SelectProductActivity", started.getComponent().getClassName());
        assertEquals("9001", started.getStringExtra("counselorId"));
        assertTrue(profile.isFinishing());
    }

    private CounselorProfileActivity openProfile(String counselorId) {
        Intent intent = new Intent(app, CounselorProfileActivity.class).putExtra("counselorId", counselorId);
        // setup() takes the activity through create, start, resume and visible before idle() runs
        // the queued work.
        ActivityController<CounselorProfileActivity> c = Robolectric.buildActivity(CounselorProfileActivity.class, intent).setup();
        idle();
        return c.get();
    }

    /**
     * Like the card and select clicks, each filter click is preceded by pass(3000) and followed by
     * idle().
     */
    private void click(View root, int id) {
        pass(3000);
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns an empty string when the view is absent, so the waitUntil lambdas can compare
     * without null checks.
     */
    private static String text(CounselorProfileActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Lays the list out and collects the trimmed name of each attached row; rows without a name
     * view are skipped.
     */
    private List<String> names(FindCounselorFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.find_counselor_recycler_view);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.counselor_name_text_view);
            if (name != null) names.add(name.getText().toString().trim());
        }
        return names;
    }

    /**
     * Finds the attached row by its trimmed name and fails the test when no attached row has it.
     */
    private View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.counselor_name_text_view);
            if (t != null && name.equals(t.getText().toString().trim())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the first fragment of the given type, or null when there is none.
     */
    private static <F extends Fragment> F find(Class<F> type, List<Fragment> fragments) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }
}
