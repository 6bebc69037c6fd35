/*
 * Lists the followers or the followed members of the current user or of another member. On the
 * user's own list it also lets them follow or unfollow each entry. The "type" extra picks the list
 * ("0" for followers, anything else for following) and the optional "m_id" extra picks whose list;
 * initData sets up the views and calls loadPage for page 1. loadPage either requests a list page,
 * whose response FollowListRunnable merges into the shared users list, or sends a follow toggle
 * for a tapped row, which FollowToggleRunnable applies using clickedPosition. The page string,
 * canLoadMore and the loading overlay are shared with those runnables and with the error listener.
 */
package synorio.mindcafe.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.model.FollowUser;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.DeprecatedBaseRequest;
import synorio.mindcafe.volley.request.LegacyResponseRequest;
import synorio.mindcafe.volley.response.ErrorResponse;
import synorio.mindcafe.volley.response.FollowListResponse;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends BaseActivity implements View.OnClickListener {

    LinearLayoutManager layoutManager;

    /**
     * "0" selects followers and any other value selects following; read by loadPage and by
     * FollowListRunnable.
     */
    String type;

    RequestQueue requestQueue;

    /**
     * Shared by reference with FollowAdapter and filled by FollowListRunnable, which skips member
     * ids already present.
     */
    ArrayList<FollowUser> users = new ArrayList<>();

    FollowAdapter adapter;

    RecyclerView recyclerView;

    RelativeLayout loadingLayout;

    /**
     * Next page to request, as returned by the server; starts at "1", and "0" stops further
     * loading.
     */
    String page;

    TextView noDataText;
    TextView countText;
    TextView subtitleText;

    /**
     * Empty when the activity shows the current user's own list; otherwise the id of the member
     * whose list is shown, which also hides the follow buttons.
     */
    String memberId;
    /**
     * Row index of the last follow toggle, read by FollowToggleRunnable when the server answers.
     */
    int clickedPosition;

    /**
     * Cleared before each scroll-triggered load, so repeated scroll events do not queue the same
     * page twice; FollowListRunnable sets it again when the page arrives.
     */
    boolean canLoadMore = true;

    /**
     * The int parameter shadows the type field: 0 requests the next list page, 1 toggles following
     * for the row at clickedPosition; the overlay is shown in both cases and hidden by the
     * runnables or the error listener.
     */
    private void loadPage(int type, int clickedPosition){

        loadingLayout.setVisibility( View.VISIBLE );


        String url = AppConfig.getApiUrl() + "/v1/members/";

        // A list request follows the activity type, while a toggle always goes to the following
        // endpoint: follower lists switch to it for a toggle, and following lists use it anyway.
        if(this.type.equalsIgnoreCase( "0" )){

            if(type == 1){
                url += "following";
            }else{
                url += "followers";
            }
        } else{
            url += "following";
        }
                if(type == 0){

                    if(memberId.equalsIgnoreCase( "" )){
                        // For example, the first page of one's own follower list ends in
                        // "/v1/members/followers?page=1&display_num=20"; another member's list
                        // puts an m_id parameter first.
                        url = String.format( url + "?page=%1$s&display_num=%2$s", page, "20");
                    }else{
                        url = String.format( url + "?m_id=%1$s&page=%2$s&display_num=%3$s", memberId, page, "20");
                    }


                    DeprecatedBaseRequest request = new DeprecatedBaseRequest(FollowActivity.this,
                            url,  new FollowListListener(), errorListener, null );
                    requestQueue.add(request);
                }else if(type == 1){

                    this.clickedPosition = clickedPosition;
                    // Asks for the opposite of the current state: "y" when the user is not yet
                    // followed, "n" when they are; the local flag is flipped only after the server
                    // answers.
                    String followingYn = "n";

                    if(!users.get( clickedPosition ).following){
                        followingYn = "y";
                    }

                    url = String.format( url + "?m_id=%1$s&following_yn=%2$s", users.get( clickedPosition ).memberId,  followingYn);

                    LegacyResponseRequest requestF = new LegacyResponseRequest(FollowActivity.this,
                            url,  new FollowToggleListener(), errorListener, null );
                    requestQueue.add(requestF);
                }


    }


    /**
     * Binds the adapter to the activity's users list; the layout manager set here is replaced in
     * initData.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new FollowAdapter(this, users);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private void initData() {
        // Starting at "1" makes FollowListRunnable clear the list before adding the first
        // response.
        this.page = "1";
        // The "type" extra must be present, since it is compared directly below and in loadPage.
        this.type = getIntent().getStringExtra( "type" );

        if(getIntent().getStringExtra( "m_id" )!=null) {
            this.memberId = getIntent().getStringExtra("m_id");
        }else{
            this.memberId = "";
        }

        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();
        setupRecyclerView(recyclerView);
        // A second manager is kept in a field because the scroll listener must query the manager
        // the RecyclerView actually uses.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if(this.type.equalsIgnoreCase( "0" )) {


            countText.setText(R.string.follower_count);
            subtitleText.setText(R.string.follower_title);

            // Viewing someone else's list, meaning a non-empty id that is not the current user's,
            // switches to the other-member subtitle.
            if(this.memberId != null && !this.memberId.equalsIgnoreCase( "" ) && !this.memberId.equalsIgnoreCase( UserProperties.getUserId(this))){
                subtitleText.setText(R.string.follower_sub_title);
            }


        }else{
            countText.setText(R.string.following_count);
            subtitleText.setText(R.string.following_title);

            if(this.memberId != null && !this.memberId.equalsIgnoreCase( "" ) && !this.memberId.equalsIgnoreCase( UserProperties.getUserId(this))){
                subtitleText.setText(R.string.following_sub_title);
            }

        }

        // Requests the first page before the scroll listener is attached.
        loadPage(0, 0);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // A page value of "0" means there are no more pages
                if(canLoadMore) {
                    // For example, with 20 rows, 7 visible and the first visible at index 13, 7 +
                    // 13 = 20 reaches the end and loads the next page.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !page.equalsIgnoreCase("0")) {
                        canLoadMore = false;
                        loadPage(0,0);
                    }
                }
            }
        });
    }

    /**
     * Uses the theme-aware getColor on API 23 and later and the older overload before that; both
     * read mint1.
     */
    public int getMintColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor( R.color.mint1, null);
        } else {
            return getResources().getColor(R.color.mint1);
        }
    }
    /**
     * White text for the filled "following" button, mint text for the outlined "follow" button.
     */
    public int getButtonTextColor(Boolean enabled) {

        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getResources().getColor(R.color.white, null);
            } else {
                return getResources().getColor(R.color.white);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getResources().getColor(R.color.mint1, null);
            } else {
                return getResources().getColor(R.color.mint1);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position set in onBindViewHolder; getTag returns an Object, so it is
        // turned into a string before parsing.
        loadPage(1, Integer.parseInt(String.valueOf(view.getTag())));

    }


    /**
     * Both listeners only move the response onto the UI thread, where the runnables change the
     * shared list and views.
     */
    class FollowToggleListener extends AbstractCustomSuccessListener<ErrorResponse> {

        private FollowToggleListener() {}

        @Override
        protected void handleResponse(ErrorResponse response) {
            runOnUiThread(new FollowToggleRunnable(FollowActivity.this).setResponse( response ));
        }
    }

    class FollowListListener extends AbstractCustomSuccessListener<FollowListResponse> {

        private FollowListListener() {}

        @Override
        protected void handleResponse(FollowListResponse response) {
            runOnUiThread(new FollowListRunnable(FollowActivity.this).setResponse( response ));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_follow);

        // The views must be found before initData, which sets their text and shows the loading
        // overlay through loadPage.
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingBarLayout);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        countText = (TextView)findViewById(R.id.mainTopLogo_text_view);
        subtitleText = (TextView)findViewById( R.id.followExp_text_view);
        noDataText = (TextView) findViewById( R.id.noData_text_view);

        initData();


        findViewById(R.id.back_image_view).setOnClickListener((View view) -> FollowActivity.this.finish());

    }

    /**
     * Shared by list and toggle requests: hides the overlay and re-enables scroll loading so the
     * same page can be retried.
     */
    private ApiErrorListener errorListener = new ApiErrorListener(){

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            loadingLayout.setVisibility( View.INVISIBLE );
            canLoadMore = true;
        }
    };



    public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {

        public class FollowViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconImage;
            private final TextView nicknameText;
            private final TextView actionButton;


            public FollowViewHolder(View itemView) {
                super(itemView);
                iconImage = itemView.findViewById(R.id.row_icon_image_view);
                nicknameText = itemView.findViewById(R.id.row_nickname_text_view);
                actionButton = itemView.findViewById(R.id.row_conditionBt);
            }

        }

        /**
         * Same list object as FollowActivity.users, so rows added by FollowListRunnable appear
         * after notifyDataSetChanged.
         */
        private List<FollowUser> users;
        private final TypedValue selectableBackground = new TypedValue();
        private int itemBackgroundResId;

        private FollowAdapter(Context context, List<FollowUser> users) {
            context.getTheme()
                    .resolveAttribute(R.attr.selectableItemBackground,
                            selectableBackground, true);
            // Resource id of the theme's selectableItemBackground, applied to each inflated row
            // for touch feedback.
            itemBackgroundResId = selectableBackground.resourceId;

            this.users = users;
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, int position) {
            FollowUser user = FollowActivity.this.users.get(position);

            holder.nicknameText.setText(user.nickname);
            // The position is stored as the tag so FollowActivity.onClick knows which row to
            // toggle.
            holder.actionButton.setTag( position);
            holder.actionButton.setOnClickListener(FollowActivity.this);


            // Follow buttons are hidden whenever another member's list is shown, so toggles happen
            // only on the user's own list.
            if(!memberId.equalsIgnoreCase( "" )){
                holder.actionButton.setVisibility( View.GONE );
            }else{
                holder.actionButton.setVisibility( View.VISIBLE );
            }

            if(user.following){
                holder.iconImage.setImageResource(R.drawable.cheer_on);
                holder.actionButton.setBackgroundColor(getMintColor());
                holder.actionButton.setTextColor(getButtonTextColor(true));
                holder.actionButton.setText(R.string.status_following);
            } else{
                holder.iconImage.setImageResource(R.drawable.cheer_off);
                holder.actionButton.setBackgroundColor(getResources().getColor(R.color.white));
                // The drawable replaces the white color just set, giving an outlined button.
                holder.actionButton.setBackgroundResource(R.drawable.draw_stroke_mint);
                holder.actionButton.setTextColor(getButtonTextColor(false));
                holder.actionButton.setText(R.string.status_follow);
            }

            holder.nicknameText.setTag( user );
            holder.nicknameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FollowUser u = (FollowUser) v.getTag();

                    Intent intent = new Intent(FollowActivity.this, UserInfoActivityKt.class);
                    // If a profile screen is already in this task, the screens above it are closed
                    // and it receives this intent.
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("userId", u.memberId);
                    FollowActivity.this.startActivity( intent );
                }
            });
        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_follow, parent, false);

            itemView.setBackgroundResource(itemBackgroundResId);

            return new FollowViewHolder(itemView);
        }
    }

}
