/*
 * Builds one page of the self-diagnosis explanation screens. The host calls setPageData first, and
 * onCreateView then inflates dia_exp_page, caches its views in fields and calls bindPage. bindPage
 * uses pageType to pick which sub-layout is shown and what text or image it gets. When
 * SelfDiagnosisExpActivity.sFlagSet is true, the counsel buttons are shown, and tapping one opens
 * the main activity of the com.synorio.mindpro package, or its store listing if that activity
 * cannot be found. The back buttons on pages 8 and 9 route to onClick, which finishes the host
 * activity.
 */
package synorio.mindcafe.diagnosis;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.UserProperties;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class DiagnosisExpPageFragment extends Fragment implements  View.OnClickListener {
    /**
     * Filled only on pageType 8, once the Glide bitmap load finishes.
     */
    ImageView backgroundImage;
    /**
     * Counsel button shown on every page type when sFlagSet is true; counselLayout2 is the
     * pageType 8 variant.
     */
    RelativeLayout counselLayout;
    RelativeLayout counselLayout2;

    // last page layout
    RelativeLayout lastPageLayout;
    TextView lastPageTitle;
    TextView lastPageContent;
    ImageView lastPageBackButton;

    ImageView pageBackButton;

    /**
     * Defaults to 0, so without a setPageData call the page binds as the plain intro page.
     * bindPage handles values 0 to 9, and any other value leaves every view as inflated.
     */
    int pageType = 0;
    String name;
    String content;
    String imageUrl;

    /**
     * Assigned in onCreateView before bindPage runs, because the pageType 8 branch uses it.
     */
    private RequestManager requestManager;

    RelativeLayout introLayout;
    TextView introTitle;
    TextView introSubtitle;
    TextView introContent;
    TextView introAlert;

    RelativeLayout contentLayout;
    TextView contentText;
    TextView contentTitle;

    RelativeLayout contentLayout2;
    TextView headline;
    TextView bodyFirst;
    TextView bodySecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.dia_exp_page, container, false);

        RelativeLayout diaExpPageLayout = (RelativeLayout) rootView.findViewById(R.id.diaExpPageLayout);
        backgroundImage = (ImageView) rootView.findViewById(R.id.diaExpBg_image_view);
        lastPageLayout = (RelativeLayout) rootView.findViewById(R.id.diaExpLastPageLayout);
        lastPageTitle = (TextView) rootView.findViewById(R.id.diaExpLastPageTitle_text_view);
        lastPageContent = (TextView) rootView.findViewById(R.id.diaExpLastPageContent_text_view);
        lastPageBackButton = (ImageView) rootView.findViewById(R.id.diaExpLastPageBack_image_view);
        pageBackButton = (ImageView) rootView.findViewById(R.id.diaExpLastPageBack_image_view2);
        counselLayout = (RelativeLayout) rootView.findViewById(R.id.counselLayout);

        introLayout = (RelativeLayout) rootView.findViewById(R.id.diaExpIntroLayout1);
        introTitle = (TextView) rootView.findViewById(R.id.diaExpIntroTitle_text_view);
        introSubtitle = (TextView) rootView.findViewById(R.id.diaExpIntroSubtitle_text_view);
        introContent = (TextView) rootView.findViewById(R.id.diaExpIntroContent_text_view);
        introAlert = (TextView) rootView.findViewById(R.id.diaExpIntroContentAlert_text_view);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.diaExpContentLayout1);
        contentText = (TextView) rootView.findViewById(R.id.diaExpContents_text_view1);
        contentTitle = (TextView) rootView.findViewById(R.id.diaExpContentsTitle_text_view1);

        contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.diaExpContentLayout2);
        headline = (TextView) rootView.findViewById(R.id.diaExpContents_text_view2_1);
        bodyFirst = (TextView) rootView.findViewById(R.id.diaExpContents_text_view2_2);
        bodySecond = (TextView) rootView.findViewById(R.id.diaExpContents_text_view2_3);

        counselLayout2 = (RelativeLayout) rootView.findViewById(R.id.counselLayout2);

        // Glide.with(this) ties the request to this fragment's lifecycle, so loads started in
        // bindPage follow the fragment's start and stop.
        requestManager = Glide.with(this);

        // This runs once per onCreateView call, so setPageData must be called before then. A later
        // setPageData call changes the fields but not the views.
        bindPage();

        // The flag is read once, when the view is created, so a later change shows up only on the
        // next onCreateView.
        if (SelfDiagnosisExpActivity.sFlagSet) {
            counselLayout.setVisibility(View.VISIBLE);
            counselLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The explicit ComponentName targets the other app's activity directly,
                        // and FLAG_ACTIVITY_NEW_TASK starts it in its own task rather than this
                        // app's back stack.
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setComponent(new ComponentName("com.synorio.mindpro", "synorio.mindpro.ui.view.main.MainActivity"));
                        DiagnosisExpPageFragment.this.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse("market://details?id=com.synorio.mindpro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        DiagnosisExpPageFragment.this.startActivity(goToMarket);
                    }
                }
            });
        } else {
            counselLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Only calls super and writes no page fields, so a fragment recreated by the system has the
     * default field values until setPageData is called again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This only stores the values, and bindPage reads them during onCreateView. name and content
     * may be null for types that do not display them.
     */
    public void setPageData (int pageType, String name, String content, String imageUrl) {
        this.pageType = pageType;
        this.name = name;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    private void bindPage() {
        // Page 0 uses the intro texts from the layout unchanged and only sets the visibilities.
        if (pageType == 0) {
            introLayout.setPadding(0, 0, 0, 0);
            introLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else if (pageType == 1) {
            introLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            contentText.setText(content);
        } else if (pageType == 2) {
            introLayout.setPadding(0, 0, 0, 0);
            introTitle.setText(R.string.self_diagnosis_day_num2);
            introSubtitle.setText(R.string.self_diagnosis_day_title2);
            introContent.setText(R.string.self_diagnosis_day_content2);
        } else if (pageType == 3) {
            introLayout.setPadding(0, 0, 0, 0);
            introTitle.setText(R.string.self_diagnosis_day_num3);
            introSubtitle.setText(R.string.self_diagnosis_day_title3);
            // The nickname goes between a fixed prefix and the string resource, giving prefix +
            // nickname + resource text.
            introContent.setText("오늘은 " + UserProperties.getNickname(getActivity()) +
                    getResources().getString(R.string.self_diagnosis_day_content3));
            // Only page 3 reveals the extra alert line under the intro content.
            introAlert.setVisibility(View.VISIBLE);
        } else if (pageType == 4) {
            contentText.setText(content);
            introLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // The title appears only for a non-empty name, wrapped in brackets: name "A" becomes
            // "[A]". A null or empty name leaves contentTitle as inflated.
            if (name != null && name.length() > 0) {
                contentTitle.setText("["+name+"]");
                contentTitle.setVisibility(View.VISIBLE);
            }
        } else if (pageType == 5) {
            introLayout.setPadding(0, 0, 0, 0);
            introTitle.setText(R.string.self_diagnosis_day_num4);
            introSubtitle.setText(R.string.self_diagnosis_day_title4);
            introContent.setText(R.string.self_diagnosis_day_content4);
        } else if (pageType == 6) {
            introLayout.setPadding(0, 0, 0, 0);
            introTitle.setText(R.string.self_diagnosis_day_num5);
            introSubtitle.setText(R.string.self_diagnosis_day_title5);
            introContent.setText(R.string.self_diagnosis_day_content6);
        } else if (pageType == 7) {
            // Page 7 uses the second content layout and inserts the nickname twice, in bodyFirst
            // and in the middle of bodySecond.
            introLayout.setVisibility(View.GONE);
            contentLayout2.setVisibility(View.VISIBLE);
            headline.setText("심리적 특성을 고려하여 선별한");
            bodyFirst.setText(UserProperties.getNickname(getActivity()) + "님에게 드리는\n한 편의 시");
            bodySecond.setText("누군가의 진심이 담긴 시 한 편은\n" +
                    "또 다른 누군가에게 평생을 함께하는\n" +
                    "소중한 한 줄이 되곤 합니다.\n\n" +
                    "이 시가 " + UserProperties.getNickname(getActivity()) + "님의 마음에 닿아서\n" +
                    "작은 위로와 힘이 될 수 있기를 바랍니다.");
        } else if (pageType == 8) {
            // Page 8 shows only the background image, the back button and, when the flag is set,
            // the second counsel button.
            introLayout.setVisibility(View.GONE);

            // The load is asynchronous. backgroundImage receives the bitmap only when
            // onResourceReady is called, which may happen after bindPage has returned.
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(imageUrl);
            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    backgroundImage.setImageBitmap(bitmap);
                }
            });

            // Only page 8 makes pageBackButton visible, and its taps go to this fragment's
            // onClick.
            pageBackButton.setVisibility(View.VISIBLE);
            pageBackButton.setOnClickListener(this);

            if (SelfDiagnosisExpActivity.sFlagSet) {
                counselLayout2.setVisibility(View.VISIBLE);
                // Same launch-or-store logic as the counsel button in onCreateView.
                counselLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent("android.intent.action.MAIN");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.setComponent(new ComponentName("com.synorio.mindpro", "synorio.mindpro.ui.view.main.MainActivity"));
                            DiagnosisExpPageFragment.this.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Uri uri = Uri.parse("market://details?id=com.synorio.mindpro");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            DiagnosisExpPageFragment.this.startActivity(goToMarket);
                        }
                    }
                });
            } else {
                counselLayout2.setVisibility(View.GONE);
            }
        } else if (pageType == 9) {
            // Page 9 shows name as the title and content as the body of the last-page layout.
            introLayout.setVisibility(View.GONE);
            lastPageLayout.setVisibility(View.VISIBLE);

            lastPageTitle.setText(name);
            lastPageContent.setText(content);
            // Tapping this back button finishes the host activity through onClick.
            lastPageBackButton.setOnClickListener(this);
        }
    }

    /**
     * getActivity() is cast to SelfDiagnosisExpActivity, so any other host makes the back buttons
     * throw ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((SelfDiagnosisExpActivity)getActivity()).finish();
    }
}
