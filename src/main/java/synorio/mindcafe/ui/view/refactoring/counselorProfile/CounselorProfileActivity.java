/*
 * Shows a counselor's profile screen and lets the user go on to product selection for that
 * counselor. onCreate reads the counselor ID from the launching intent, wires a presenter with an
 * interactor and asks it to load; showLoading, showAverageRating and showRatings are the
 * CounselorProfileView callbacks handed to the presenter through setView. showRatings either
 * leaves for the splash screen or installs a CounselorProfileFragment, and that fragment must
 * exist before the select button does anything. The select click checks the fragment's busy flag
 * and, when it is set, asks for confirmation in a dialog before opening product selection and
 * logging events.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import synorio.mindcafe.R;
import synorio.mindcafe.launcher.MindproLauncher;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.interactor.CounselorProfileInteractor;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.presenter.CounselorProfilePresenter;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.profile.CounselorProfileFragment;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.view.CounselorProfileView;
import synorio.mindcafe.volley.counseling.CounselorProfile;

public class CounselorProfileActivity extends BaseActivity implements CounselorProfileView, View.OnClickListener {
    /**
     * Taken from the intent extra "counselorId" and also written to and read from saved state
     * under the same key; it is passed to the interactor, to the fragment arguments and to product
     * selection.
     */
    private String counselorId;
    CounselorProfileFragment counselorFragment;
    /**
     * Read once from the intent with a default of false, so it is non-null after onCreate; when
     * true, selecting a counselor also logs "professional_counseling_story".
     */
    private Boolean proStoryTab;
    RelativeLayout loadingBarLayout;
    RelativeLayout backButtonLayout;
    TextView priceText;
    TextView quantityText;
    RelativeLayout selectCounselorLayout;
    CounselorProfilePresenter presenter;

    @Override
    public void showAverageRating(String str, int i) {
        String sb;
        // Nothing is set when str equals "0", so both views keep whatever text they already had.
        // For example, str "50000" and i 4 give "50000원" in priceText and "(4회기권)" in
        // quantityText.
        if (!str.equalsIgnoreCase("0")) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(str);
            sb2.append("원");
            sb = sb2.toString();
            TextView priceTextView = this.priceText;
            priceTextView.setText(sb);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("(");
            sb3.append(i);
            sb3.append("회기권)");
            sb = sb3.toString();
            TextView quantityTextView = this.quantityText;
            quantityTextView.setText(sb);
        }
    }

    @Override
    public void showRatings(CounselorProfile counselorProfile) {
        // The select button is hidden first, so it stays hidden on both exit paths and reappears
        // only for a pro profile.
        this.selectCounselorLayout.setVisibility(View.GONE);
        // Without a professional counselor profile the screen is left
        if (counselorProfile == null) {
            MindproLauncher.openMindproSplash(this);
            finish();
        } else if (counselorProfile.isPro == null || !counselorProfile.isPro.booleanValue()) {
            MindproLauncher.openMindproSplash(this);
            finish();
        } else {
            this.selectCounselorLayout.setVisibility(View.VISIBLE);
            // The analytics event carries only the counselor nickname.
            Bundle bundle = new Bundle();
            bundle.putString("counselor_name", counselorProfile.nickname);
            logEvent("counselor_profile", bundle);
            // Assigning this field is what enables the select button's handler, which ignores
            // clicks while counselorFragment is null.
            this.counselorFragment = new CounselorProfileFragment();
            Bundle bundle2 = new Bundle();
            // The fragment receives the same counselorId under the key "counselorId".
            bundle2.putString("counselorId", this.counselorId);
            this.counselorFragment.setArguments(bundle2);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes any fragment already in fragment_body_layout, so a repeated call
            // swaps in a fresh instance rather than stacking them.
            transaction.replace(R.id.fragment_body_layout, this.counselorFragment);
            transaction.commit();
        }
        // The loading overlay is hidden on every path, including right after finish().
        hideLoading();
    }

    public void hideLoading() {
        this.loadingBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        this.loadingBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A back button click goes to onBackPressed; a select button click acts only once the
        // fragment exists; any other view ID is ignored.
        if (id != R.id.back_button_layout) {
            if (id == R.id.select_counselor_layout && this.counselorFragment != null) {
                // A busy counselor needs a confirmation before selecting
                if (Boolean.TRUE.equals(this.counselorFragment.getBusy())) {
                    final Dialog dialog = new Dialog(this);
                    // The window has no title and a transparent background, so only the dialog
                    // layout's own background shows.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // The content is set after requestWindowFeature, which must precede adding
                    // content; the cancel and submit views are then looked up in the dialog's own
                    // layout.
                    dialog.setContentView(R.layout.is_busy_dialog);
                    TextView textView = (TextView) dialog.findViewById(R.id.cancel_text_view);
                    TextView textView2 = (TextView) dialog.findViewById(R.id.submit_text_view);
                    textView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    textView2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Confirming repeats the direct path below: it opens product selection
                            // with counselorId, logs "select_counselor", and logs the story event
                            // when proStoryTab is set.
                            dialog.dismiss();
                            MindproLauncher.openMindproProductSelect(CounselorProfileActivity.this, CounselorProfileActivity.this.counselorId);
                            CounselorProfileActivity.this.logEvent("select_counselor", new Bundle());
                            if (CounselorProfileActivity.this.proStoryTab.booleanValue()) {
                                CounselorProfileActivity.this.logEvent("professional_counseling_story", new Bundle());
                            }
                        }
                    });
                    dialog.show();
                    // Returning here keeps the direct path from also running, so product selection
                    // waits for the dialog.
                    return;
                }
                MindproLauncher.openMindproProductSelect(this, this.counselorId);
                logEvent("select_counselor", new Bundle());
                if (this.proStoryTab.booleanValue()) {
                    logEvent("professional_counseling_story", new Bundle());
                }
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_counselor_profile);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.counselor_scroll_view);
        // Views are bound before the presenter is created, because the view callbacks dereference
        // loadingBarLayout, priceText, quantityText and selectCounselorLayout.
        this.loadingBarLayout = (RelativeLayout) findViewById(R.id.loading_bar_layout);
        this.backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
        ImageView imageView = (ImageView) findViewById(R.id.counselor_image_view);
        this.priceText = (TextView) findViewById(R.id.price_text_view);
        this.quantityText = (TextView) findViewById(R.id.quantity_text_view);
        this.selectCounselorLayout = (RelativeLayout) findViewById(R.id.select_counselor_layout);
        this.counselorId = getIntent().getStringExtra("counselorId");
        this.proStoryTab = Boolean.valueOf(getIntent().getBooleanExtra("proStoryTab", false));
        // When the activity is being recreated from saved state and no ID came from the intent, it
        // finishes.
        if (bundle != null && this.counselorId == null) {
            finish();
        }
        this.presenter = new CounselorProfilePresenter();
        // The presenter gets this activity as its view, and the interactor gets the activity, the
        // same presenter and the counselor ID; loadSummary is issued before start.
        this.presenter.setView(this);
        CounselorProfilePresenter counselorProfilePresenter = this.presenter;
        CounselorProfilePresenter counselorProfilePresenter2 = this.presenter;
        counselorProfilePresenter.setInteractor(new CounselorProfileInteractor(this, counselorProfilePresenter2, this.counselorId));
        this.presenter.loadSummary(this.counselorId);
        this.presenter.start();
        this.backButtonLayout.setOnClickListener(this);
        this.selectCounselorLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachView pairs with setView in onCreate and runs after super.onDestroy.
        this.presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item behaves like the back button, and the event is still passed on to
        // the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        // The current counselorId is kept as the default when the saved bundle has no entry.
        this.counselorId = bundle.getString("counselorId", this.counselorId);
        super.onRestoreInstanceState(bundle, persistableBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        // Stored under the same "counselorId" key that onRestoreInstanceState reads.
        bundle.putString("counselorId", this.counselorId);
        super.onSaveInstanceState(bundle, persistableBundle);
    }
}
