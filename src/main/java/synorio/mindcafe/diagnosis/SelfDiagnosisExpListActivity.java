/*
 * Shows a seven-row list of diagnosis days and unlocks rows up to the number of days the server
 * reports as opened. onCreate binds every view and then starts a Volley request. The success
 * listener, run on the UI thread, stores applyYmd and openDayNum and calls updateDayProgress,
 * which darkens and enables the first N rows. Each loading path shows the overlay first and hides
 * it once a reply arrives. Tapping an enabled row opens a per-day screen with its dayNum. Tapping
 * row 5 while no review is recorded sets askReviewOnResume, and onResume turns that flag into a
 * single review dialog.
 */
package synorio.mindcafe.diagnosis;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.ui.view.dialog.PopupDialog;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.request.MemberDiagnosisResultsRequest;
import synorio.mindcafe.volley.response.OpenDayApplyResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class SelfDiagnosisExpListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared Volley queue from RequestQueueHolder, assigned in setupAndLoad; requestExperimentList
     * needs it set before it adds a request.
     */
    RequestQueue requestQueue;

    ImageView dotImage1;
    ImageView dotImage2;
    ImageView dotImage3;
    ImageView dotImage4;
    ImageView dotImage5;
    ImageView dotImage6;
    ImageView dotImage7;
    ImageView infoImage;

    TextView dateText;
	TextView rowDateText1;
	TextView rowDateText2;
	TextView rowDateText3;
	TextView rowDateText4;
	TextView rowDateText5;
	TextView rowDateText6;
	TextView rowDateText7;
	TextView rowTitleText1;
	TextView rowTitleText2;
	TextView rowTitleText3;
	TextView rowTitleText4;
	TextView rowTitleText5;
	TextView rowTitleText6;
	TextView rowTitleText7;

    RelativeLayout rowLayout1;
    RelativeLayout rowLayout2;
    RelativeLayout rowLayout3;
    RelativeLayout rowLayout4;
    RelativeLayout rowLayout5;
    RelativeLayout rowLayout6;
    RelativeLayout rowLayout7;
    RelativeLayout graphLayout;
    RelativeLayout loadingBarLayout;

    /**
     * Set when row 5 is tapped and no review is recorded yet; onResume consumes it, so the review
     * dialog appears when the user comes back from the day-5 screen.
     */
    boolean askReviewOnResume = false;
    /**
     * Opened-day count as text from the server; updateDayProgress parses it as a float and
     * truncates it, and it stays null until the first successful reply.
     */
    String openDayNum;
    /**
     * Applied date as returned by the server; updateDayProgress reads its first four and last four
     * characters, so it must be at least four characters long.
     */
    String applyYmd;

    /**
     * Volley calls this off the UI thread; the work is posted with runOnUiThread because it
     * touches views and starts activities.
     */
    private class ExpListSuccessListener extends AbstractCustomSuccessListener<OpenDayApplyResponse> {
        @Override
        protected void handleResponse(final OpenDayApplyResponse response) {
            runOnUiThread(new Runnable() {
                OpenDayApplyResponse resp;

                // Stores the response in the Runnable's own field and returns the same Runnable,
                // so the object can be built, loaded and handed to runOnUiThread in one
                // expression.
                Runnable setData(OpenDayApplyResponse resp) {
                    this.resp = resp;
                    return this;
                }

                @Override
                public void run() {

                    if (resp != null) {
                        // Only an error whose message equals the exact text compared here sends
                        // the user to SelfDiagnosisActivity and closes this list; any other error
                        // is only shown as a toast and the rows stay disabled.
                        if (resp.errYn.equalsIgnoreCase("y")) {
                            if (resp.errMsg.equalsIgnoreCase("먼저 대표 성향을 선택해야 합니다.")) {
                                Intent intent = new Intent(SelfDiagnosisExpListActivity.this, SelfDiagnosisActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(SelfDiagnosisExpListActivity.this, resp.errMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Both fields are written before updateDayProgress runs, because it
                            // reads them.
                            applyYmd = resp.applyYmd;
                            openDayNum = resp.openDayNum;

                            updateDayProgress();

                        }
                    }
                    // Hides the overlay after every reply that reaches this listener, including a
                    // null response and the redirect case.
                    loadingBarLayout.setVisibility(View.INVISIBLE);
                }
            }.setData(response));
        }
    }

    private ApiErrorListener errorListener = new ApiErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the overlay is hidden without a message, and all rows keep their disabled
            // look and have no click listener.
            loadingBarLayout.setVisibility(View.INVISIBLE);
            error.printStackTrace();
        }
    };

    /**
     * Builds a PopupDialog with the review prompt and the next and now strings loaded from
     * resources, and acts on its result once it is dismissed.
     */
    private void showReviewDialog() {
    	String now = String.valueOf(getResources().getString(R.string.popup_now));
    	String next = String.valueOf(getResources().getString(R.string.popup_next));

        Dialog dialog = new PopupDialog(this, 1,
                "[리뷰 쓰기]",
                "나를 찾는 5일간의 여정은 어떠셨나요?\n더 많은 사람들이 자신을 찾아갈 수 있도록\n당신의 한마디를 남겨주세요.",
                next,
                now,
                "");


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PopupDialog popup = (PopupDialog) dialog;
                if (popup.getResult() == -1) {
                	final String appPackageName = "synorio.mindcafe";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);

                    SharedPreferences prefs = getSharedPreferences("ask_review", 0);
                    SharedPreferences.Editor edit=prefs.edit();
                    edit.putBoolean("isReview", true);
                    // commit writes synchronously, so the flag is saved before this listener
                    // returns.
                    edit.commit();
                } else {
                    popup.getResult();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads the flag that showReviewDialog stores; it is false when the flag was never written.
     */
    private boolean isReviewed() {
    	SharedPreferences prefs = getSharedPreferences("ask_review", 0);
        boolean isReview = prefs.getBoolean("isReview", false);

        return isReview;
    }

	/**
	 * The date is split into the first four characters, the two before the last two, and the last
	 * two, joined with dots, so an eight-character value abcdefgh shows as abcd.ef.gh. Characters
	 * between the first four and the last four are dropped.
	 */
	private void updateDayProgress(){

		String date = applyYmd.substring(0, 4);
		date += "." + applyYmd.substring(applyYmd.length()-4, applyYmd.length()-2);
		date += "." + applyYmd.substring(applyYmd.length()-2, applyYmd.length());
		dateText.setText(date);

		// The value is parsed as a float and then cast, so 3.0 and 3.9 both give 3, and a
		// non-numeric value throws NumberFormatException. With 3, rows 1 to 3 get the dark text
		// color, the dot_1 image and this activity as click listener. Rows 4 to 7 keep their
		// layout defaults and get no listener. Zero or less enables nothing, and seven or more
		// enables every row.
		int nowday=(int)Float.parseFloat(openDayNum);

		if(nowday>0){
			rowDateText1.setTextColor(Color.parseColor("#282828"));
			rowTitleText1.setTextColor(Color.parseColor("#282828"));
			dotImage1.setImageResource(R.drawable.dot_1);
			rowLayout1.setOnClickListener(this);
		}

		if(nowday>1){
			rowDateText2.setTextColor(Color.parseColor("#282828"));
			rowTitleText2.setTextColor(Color.parseColor("#282828"));
			dotImage2.setImageResource(R.drawable.dot_1);
			rowLayout2.setOnClickListener(this);
		}

		if(nowday>2){
			rowDateText3.setTextColor(Color.parseColor("#282828"));
			rowTitleText3.setTextColor(Color.parseColor("#282828"));
			dotImage3.setImageResource(R.drawable.dot_1);
			rowLayout3.setOnClickListener(this);
		}

		if(nowday>3){
			rowDateText4.setTextColor(Color.parseColor("#282828"));
			rowTitleText4.setTextColor(Color.parseColor("#282828"));
			dotImage4.setImageResource(R.drawable.dot_1);
			rowLayout4.setOnClickListener(this);
		}

		if(nowday>4){
			rowDateText5.setTextColor(Color.parseColor("#282828"));
			rowTitleText5.setTextColor(Color.parseColor("#282828"));
			dotImage5.setImageResource(R.drawable.dot_1);
			rowLayout5.setOnClickListener(this);
		}

		if(nowday>5){
			rowDateText6.setTextColor(Color.parseColor("#282828"));
			rowTitleText6.setTextColor(Color.parseColor("#282828"));
			dotImage6.setImageResource(R.drawable.dot_1);
			rowLayout6.setOnClickListener(this);
		}

		if(nowday>6){
			rowDateText7.setTextColor(Color.parseColor("#282828"));
			rowTitleText7.setTextColor(Color.parseColor("#282828"));
			dotImage7.setImageResource(R.drawable.dot_1);
			rowLayout7.setOnClickListener(this);
		}

	}

    /**
     * The queue must be fetched before requestExperimentList adds to it, hence this order.
     */
    private void setupAndLoad() {
        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();
        requestExperimentList();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_diagnosis_exp_list);

		// Bound first because setupAndLoad shows this overlay straight away.
		loadingBarLayout = (RelativeLayout) findViewById(R.id.loadingBarLayout);

		dotImage1 = (ImageView) findViewById(R.id.diaList_rowDot_image_view1);
		dotImage2 = (ImageView) findViewById(R.id.diaList_rowDot_image_view2);
		dotImage3 = (ImageView) findViewById(R.id.diaList_rowDot_image_view3);
		dotImage4 = (ImageView) findViewById(R.id.diaList_rowDot_image_view4);
		dotImage5 = (ImageView) findViewById(R.id.diaList_rowDot_image_view5);
		dotImage6 = (ImageView) findViewById(R.id.diaList_rowDot_image_view6);
		dotImage7 = (ImageView) findViewById(R.id.diaList_rowDot_image_view7);

		dateText = (TextView) findViewById(R.id.diaList_date_text_view);

		rowDateText1 = (TextView) findViewById(R.id.diaList_rowDate_text_view1);
		rowDateText2 = (TextView) findViewById(R.id.diaList_rowDate_text_view2);
		rowDateText3 = (TextView) findViewById(R.id.diaList_rowDate_text_view3);
		rowDateText4 = (TextView) findViewById(R.id.diaList_rowDate_text_view4);
		rowDateText5 = (TextView) findViewById(R.id.diaList_rowDate_text_view5);
		rowDateText6 = (TextView) findViewById(R.id.diaList_rowDate_text_view6);
		rowDateText7 = (TextView) findViewById(R.id.diaList_rowDate_text_view7);

		rowTitleText1 = (TextView) findViewById(R.id.diaList_rowTitle_text_view1);
		rowTitleText2 = (TextView) findViewById(R.id.diaList_rowTitle_text_view2);
		rowTitleText3 = (TextView) findViewById(R.id.diaList_rowTitle_text_view3);
		rowTitleText4 = (TextView) findViewById(R.id.diaList_rowTitle_text_view4);
		rowTitleText5 = (TextView) findViewById(R.id.diaList_rowTitle_text_view5);
		rowTitleText6 = (TextView) findViewById(R.id.diaList_rowTitle_text_view6);
		rowTitleText7 = (TextView) findViewById(R.id.diaList_rowTitle_text_view7);

		rowLayout1 = (RelativeLayout) findViewById(R.id.diaList_rowLayout1);
		rowLayout2 = (RelativeLayout) findViewById(R.id.diaList_rowLayout2);
		rowLayout3 = (RelativeLayout) findViewById(R.id.diaList_rowLayout3);
		rowLayout4 = (RelativeLayout) findViewById(R.id.diaList_rowLayout4);
		rowLayout5 = (RelativeLayout) findViewById(R.id.diaList_rowLayout5);
		rowLayout6 = (RelativeLayout) findViewById(R.id.diaList_rowLayout6);
		rowLayout7 = (RelativeLayout) findViewById(R.id.diaList_rowLayout7);

		graphLayout = (RelativeLayout) findViewById(R.id.diaList_graphLayout);
		infoImage = (ImageView) findViewById(R.id.diaList_info_image_view);

		// The graph layout stays hidden, and its case in onClick does nothing.
		graphLayout.setVisibility(View.INVISIBLE);

		// The request starts only after every row view is bound, because the success callback
		// writes into them.
		setupAndLoad();

		// The tendency screen opens this list with "popup" set to "on", and the info popup shows.
		if ("on".equals(getIntent().getStringExtra("popup"))) {
			showInfoPopup();
		}

		infoImage.setOnClickListener(this);
		graphLayout.setOnClickListener(this);

    	loadingBarLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	// Swallow touches while the loading overlay is shown
            }
        });
	}

	/**
	 * Inflates a fresh jaga_info layout on each call, so the brackets are added to the title only
	 * once per dialog. It shows the second main block, hides the first block and the subtitle, and
	 * drops the title bar. The close text dismisses the dialog.
	 */
	public void showInfoPopup() {

		LayoutInflater inflater = getLayoutInflater();
	    View dialogLayout = inflater.inflate(R.layout.jaga_info, (ViewGroup) findViewById(R.id.popup_root));

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Replaces the dialog window's default background with a transparent one.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        TextView title = (TextView) dialogLayout.findViewById(R.id.diaList_popup_title_text_view);
        TextView subTitle = (TextView) dialogLayout.findViewById(R.id.popup_index_text_view);
		TextView closeBt = (TextView) dialogLayout.findViewById(R.id.diaList_popup_closeBt);

		RelativeLayout main1 = (RelativeLayout)dialogLayout.findViewById(R.id.digMainLayout1);
		RelativeLayout main2 = (RelativeLayout)dialogLayout.findViewById(R.id.digMainLayout2);

		main1.setVisibility(View.GONE);
		main2.setVisibility(View.VISIBLE);
		subTitle.setVisibility(View.INVISIBLE);
		String titstr = title.getText().toString();
		title.setText("[" + titstr + "]");

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

		dialog.setContentView(dialogLayout);
		dialog.show();

	}

	/**
	 * The overlay's own click listener swallows touches while it is visible; the success listener
	 * or errorListener hides it again. Requests use CustomRetryPolicy.
	 */
	public void requestExperimentList() {

        loadingBarLayout.setVisibility(View.VISIBLE);

        Request<OpenDayApplyResponse> request = new MemberDiagnosisResultsRequest(this, new ExpListSuccessListener(), errorListener, null);
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
	}

    /**
     * Rows reach this method only after updateDayProgress has made this activity their listener;
     * the info image and graph layout are wired in onCreate.
     */
    @Override
    public void onClick(View arg0){
		switch(arg0.getId()){
		case R.id.diaList_info_image_view :
			showInfoPopup();
			break;
		case R.id.diaList_rowLayout1 :
			// Days 1 to 5 open SelfDiagnosisExpActivity with isFromTest false and their day
			// number.
			Intent intent = new Intent(this,SelfDiagnosisExpActivity.class);
			intent.putExtra("isFromTest", false);
			intent.putExtra("dayNum", 1);
			startActivity(intent);
			break;
		case R.id.diaList_rowLayout2 :
			Intent intent0 = new Intent(this,SelfDiagnosisExpActivity.class);
			intent0.putExtra("isFromTest", false);
			intent0.putExtra("dayNum", 2);
			startActivity(intent0);
			break;
		case R.id.diaList_rowLayout3 :
			Intent intent2 = new Intent(this,SelfDiagnosisExpActivity.class);
			intent2.putExtra("isFromTest", false);
			intent2.putExtra("dayNum", 3);
			startActivity(intent2);
			break;
		case R.id.diaList_rowLayout4 :
			Intent intent3 = new Intent(this,SelfDiagnosisExpActivity.class);
			intent3.putExtra("isFromTest", false);
			intent3.putExtra("dayNum", 4);
			startActivity(intent3);
			break;
		case R.id.diaList_rowLayout5 :
			Intent intent4 = new Intent(this,SelfDiagnosisExpActivity.class);
			intent4.putExtra("isFromTest", false);
			intent4.putExtra("dayNum", 5);
			startActivity(intent4);
			// Starting the day-5 screen pauses this activity. The flag makes onResume show the
			// review dialog on return, unless a review was already recorded.
			if(!isReviewed()) {
				askReviewOnResume = true;
			}

			break;
		case R.id.diaList_rowLayout6 :
			// Days 6 and 7 open SelfDiagnosisExpDay6n7Activity instead.
			Intent intent5 = new Intent(this,SelfDiagnosisExpDay6n7Activity.class);
			intent5.putExtra("dayNum", 6);
			startActivity(intent5);
			break;
		case R.id.diaList_rowLayout7 :
			Intent intent6 = new Intent(this,SelfDiagnosisExpDay6n7Activity.class);
			intent6.putExtra("isFromTest", false);
			intent6.putExtra("dayNum", 7);
			startActivity(intent6);
			break;
		case R.id.diaList_graphLayout :
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
        // Clearing the flag before showing the dialog keeps it from reappearing on later resumes,
        // such as after coming back from the store listing.
        if (askReviewOnResume) {
            askReviewOnResume = false;
            showReviewDialog();
        }
	}

}
