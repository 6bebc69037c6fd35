/*
 * Builds the user's own space screen. A profile header shows a role badge, nickname, level icon,
 * psychological tags and abbreviated counts, above a four-tab ViewPager of story, post-it, comment
 * and bookmark lists. A ProfilePresenter backed by an ItemLoader is reloaded on every onResume.
 * Its bindProfile passes a profile to onItemClick, which fills the header, and then to
 * onLoadFinished, which hides the loading bar. Header taps open the profile screen, a coffee
 * dialog and the follow lists, and activity results are passed down to the tab fragments.
 */
package synorio.mindcafe.ui.view.myspace.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.FollowActivity;
import synorio.mindcafe.ui.view.ProfileActivity;
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.ItemCallback;
import synorio.mindcafe.ui.view.screen.tab.myspace.loader.ItemLoader;
import synorio.mindcafe.ui.view.myspace.presenter.ProfilePresenter;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.BookmarkedStoryFragment;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.response.MyProfile;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MySpaceFragment extends Fragment implements ItemCallback {
    /**
     * Tab selected when the view is built; setSelectedTab takes effect only if called before
     * onCreateView, while selectTab changes a live tab.
     */
    int selectedTab = 0;
    /**
     * Full, unabbreviated coffee point count from the last bound profile, shown in the coffee
     * dialog; it keeps its previous value when a profile has no coffee point.
     */
    String coffeeCount = "0";

    private MySpacePagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    private ProgressBar loadingBar;
    private TextView nicknameView;
    private TextView roleTypeView;
    private TextView tendencyView;

    private TextView coffeeCountView;
    private TextView empathyCountView;
    private TextView followerCountView;
    private TextView followeeCountView;

    private ImageView userLevelIconView;
    private TextView userLevelNumberView;
    private TextView userLevelNameView;
    private ConstraintLayout userLevelIconBackgroundLayout;

    /**
     * Static, so these hold the most recently bound profile's values across all instances and
     * outlive the fragment; each changes only when a profile carries a level or a nickname.
     */
    public static int userLevel;
    public static String nickname;
    private ProfilePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_space, container, false);

        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        nicknameView = (TextView) view.findViewById(R.id.nickname_text_view);
        roleTypeView = (TextView) view.findViewById(R.id.role_type_text_view);

        nicknameView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // An extra time check on top of the listener: a tap within getIntervalMillis() of
                // the last recorded click is dropped, and recordClickTime stamps an accepted one.
                // The coffee, follower and followee taps use the same pattern.
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return;
                }
                recordClickTime();
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        userLevelIconView = (ImageView) view.findViewById(R.id.user_level_icon_image_view);
        userLevelNumberView = (TextView) view.findViewById(R.id.user_level_number_text_view);
        userLevelNameView = (TextView) view.findViewById(R.id.user_level_name_text_view);
        userLevelIconBackgroundLayout = (ConstraintLayout) view.findViewById(R.id.user_level_icon_background_layout);

        tendencyView = (TextView) view.findViewById(R.id.tendency_text_view);

        ConstraintLayout coffeeBeanLayout = (ConstraintLayout) view.findViewById(R.id.coffee_bean_layout);
        coffeeCountView = (TextView) view.findViewById(R.id.coffee_bean_count_text_view);

        ConstraintLayout empathyLayout = (ConstraintLayout) view.findViewById(R.id.empathy_layout);
        empathyCountView = (TextView) view.findViewById(R.id.empathy_count_text_view);

        ConstraintLayout followerLayout = (ConstraintLayout) view.findViewById(R.id.follower_layout);
        followerCountView = (TextView) view.findViewById(R.id.follower_count_text_view);

        ConstraintLayout followeeLayout = (ConstraintLayout) view.findViewById(R.id.followee_layout);
        followeeCountView = (TextView) view.findViewById(R.id.followee_count_text_view);

        // The pager's state is not saved and restored with the parent hierarchy, and a limit of 3
        // keeps all four pages alive from any position once they are created.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setOffscreenPageLimit(3);

        if (getActivity() != null) {
            pagerAdapter = new MySpacePagerAdapter(getChildFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager makes one tab per adapter page, so the four getTabAt calls below rely
        // on getCount returning 4 and on the page order in getItem.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_glyph_tabs_story_activated);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_glyph_tabs_postit_activated);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_glyph_tabs_comment_activated);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_glyph_tabs_bookmark_activated);

        presenter = new ProfilePresenter();
        presenter.setView(this);
        // The loader receives the presenter, but nothing loads here; the first load comes from the
        // reload in onResume.
        presenter.setModel(new ItemLoader(getActivity(), presenter));

        coffeeBeanLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return;
                }
                recordClickTime();
                if (getActivity() != null) {
                    // A new dialog is built on each tap; it shows coffeeCount and two explanatory
                    // texts and closes from its confirm text.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_coffee);


                    if (dialog.getWindow() != null) {
                        // Dims the background to 0.4 and stretches the dialog to full width, with
                        // a height that fits its content.
                        dialog.getWindow().setDimAmount(0.4f);
                        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    TextView myCoffeeText = dialog.findViewById(R.id.my_coffee_text_view);
                    TextView moreCoffeeTitle = dialog.findViewById(R.id.more_coffee_title);
                    TextView moreCoffeeFirstContent = dialog.findViewById(R.id.more_coffee_first_content_text_view);
                    TextView moreCoffeeSecondContent = dialog.findViewById(R.id.more_coffee_second_content_text_view);
                    TextView confirmText = dialog.findViewById(R.id.confirm_text_view);

                    moreCoffeeTitle.setText(getResources().getString(R.string.more_coffee_title));
                    SpannableStringBuilder str = new SpannableStringBuilder(getResources().getString(R.string.more_coffee_content));
                    // Fixed character ranges: 15–18 bold and 39–62 underlined. more_coffee_content
                    // must be at least 62 characters long in every locale or setSpan throws, and
                    // edits to that string must keep these positions in step.
                    str.setSpan(new StyleSpan(Typeface.BOLD), 15, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new UnderlineSpan(), 39, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // アンダーライン。

                    myCoffeeText.setText(coffeeCount);
                    moreCoffeeFirstContent.setText(str);
                    moreCoffeeSecondContent.setText(getString(R.string.more_coffee_content2));
                    confirmText.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        followerLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return;
                }
                recordClickTime();
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                // FollowActivity receives type "0" from the follower layout and "1" from the
                // followee layout, as a String extra.
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });

        followeeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return;
                }
                recordClickTime();
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        // Applies the tab chosen through setSelectedTab; the default of 0 is the story tab.
        tabLayout.getTabAt(selectedTab).select();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * Reloads the profile on every resume, including on return from the profile and follow screens
     * opened here.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.reload();
    }

    @Override
    public void onLoadFinished() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing before the view exists or for a position with no tab, such as 4 or -1.
     */
    public void selectTab(int pos) {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            if (tab != null) {
                tab.select();
            }
        }
    }

    public void setSelectedTab(int pos) {
        selectedTab = pos;
    }

    /**
     * Fills the header from a profile. A null field leaves its view as it was, except the tags and
     * counts, which fall back to hidden and "0".
     */
    @Override
    public void onItemClick(MyProfile profile) {
        // The badge is hidden first and shown again only for the roles listener or admin, compared
        // ignoring case. A null role leaves the badge untouched.
        if (profile.roleString != null) {
            roleTypeView.setVisibility(View.GONE);
            if (profile.roleString.equalsIgnoreCase("listener")) {
                roleTypeView.setVisibility(View.VISIBLE);
                roleTypeView.setBackgroundResource(R.drawable.listener_badge_background);
                roleTypeView.setText(getResources().getString(R.string.listener));
            } else if (profile.roleString.equalsIgnoreCase("admin")) {
                roleTypeView.setVisibility(View.VISIBLE);
                roleTypeView.setBackgroundResource(R.drawable.admin_badge_background);
                roleTypeView.setText(getResources().getString(R.string.admin));
            }
        }

        if (profile.nickname != null) {
            nicknameView.setText(profile.nickname);
            nickname = profile.nickname;
        }

        // A non-null botFlag skips the level block, leaving the level views and userLevel as they
        // were; a flag equal to 1 also sets the AI profile background.
        if (profile.botFlag != null) {
            if (profile.botFlag.equals(1)) {
                userLevelIconBackgroundLayout.setBackgroundResource(R.drawable.ic_ai_profile);
            }
        } else {
            if (profile.pointLevel != null) {
                userLevel = profile.pointLevel.pointSubLevel;
                // Levels fall into buckets of five: 1–5 seed, 6–10 sprout, 11–15 leaf, 16–20
                // branch and 21–25 fruit. Anything else, including 0, negatives and values above
                // 25, gets the tree icon; for example, level 12 shows the leaf icon and Lv.12.
                if (1 <= userLevel && userLevel <= 5) {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_seed);
                } else if (5 < userLevel && userLevel <= 10) {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_sprout);
                } else if (10 < userLevel && userLevel <= 15) {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_leaf);
                } else if (15 < userLevel && userLevel <= 20) {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_branch);
                } else if (20 < userLevel && userLevel <= 25) {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_fruit);
                } else {
                    userLevelIconView.setImageResource(R.drawable.ic_lv_tree);
                }

                StringBuilder txt = new StringBuilder();
                txt.append("Lv.");
                txt.append(userLevel);

                userLevelNameView.setText(profile.pointLevel.pointLevelName);
                userLevelNumberView.setText(txt);
            }
        }

        // Each type becomes a # tag followed by a space, so types A and B give "#A #B " with a
        // trailing space; a null or empty list hides the line.
        if (profile.psychologicalTypes != null && !profile.psychologicalTypes.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (MyProfile.PsychologicalType psychologicalType : profile.psychologicalTypes) {
                text.append("#");
                text.append(psychologicalType.name);
                text.append(" ");
            }
            tendencyView.setText(text.toString());
            tendencyView.setVisibility(View.VISIBLE);
        } else {
            tendencyView.setVisibility(View.GONE);
        }

        // A count of 1000 or more shows as the count divided by 1000 with a k suffix, a smaller
        // count shows as is, and null shows "0". The same rule repeats for empathies, followers
        // and followings.
        String coffeePoint = "0";
        if (profile.coffeePoint != null) {
            coffeeCount = profile.coffeePoint.toString();
            if (profile.coffeePoint >= 1000) {
                coffeePoint = profile.coffeePoint / 1000 + "k";
            } else {
                coffeePoint = profile.coffeePoint.toString();
            }
        }
        coffeeCountView.setText(coffeePoint);

        String nEmpathies = "0";
        if (profile.nEmpathies != null) {
            if (profile.nEmpathies >= 1000) {
                nEmpathies = profile.nEmpathies / 1000 + "k";
            } else {
                nEmpathies = profile.nEmpathies.toString();
            }
        }
        empathyCountView.setText(nEmpathies);

        String followers = "0";
        if (profile.nFollowers != null) {
            if (profile.nFollowers >= 1000) {
                followers = profile.nFollowers / 1000 + "k";
            } else {
                followers = profile.nFollowers.toString();
            }
        }
        followerCountView.setText(followers);

        String nFollowings = "0";
        if (profile.nFollowings != null) {
            if (profile.nFollowings >= 1000) {
                nFollowings = profile.nFollowings / 1000 + "k";
            } else {
                nFollowings = profile.nFollowings.toString();
            }
        }
        followeeCountView.setText(nFollowings);
    }

    public class MySpacePagerAdapter extends FragmentPagerAdapter {

        /**
         * Private, so only this fragment creates it, using the child fragment manager so the tab
         * fragments belong to this fragment.
         */
        private MySpacePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new MyStoryFragment();
                case 1:
                    return new MyPostitFragment();
                case 2:
                    return new MyCommentFragment();
                case 3:
                    return new BookmarkedStoryFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each result to every fragment the child manager currently holds, which is how
        // MyCommentFragment receives result code 20.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
