/*
 * Shows a paged list of excluded users and lets each one be opened in a confirmation dialog for
 * removal. onCreate wires a RecyclerView to ExcludedUserAdapter. The adapter's constructor creates
 * an ExcludedUserState, which at once requests the first page of 20 through the shared Volley
 * queue. The scroll listener then asks the state for further pages, using the cursor and
 * request-time values from the previous response. The state's success and error listeners clear
 * its shared loading flag, which keeps scroll events from queueing another page while one is
 * pending; on success rows are appended and the adapter is refreshed on the UI thread.
 */
package synorio.mindcafe.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.dialog.ReconfirmDialog;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.ExcludedUsersRequest;
import synorio.mindcafe.volley.response.ExcludedUsersResponse;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ExcludedUserListActivity extends BaseActivity {

    ImageView backImageView;

    RequestQueue requestQueue;



    /**
     * Empties the shown rows, redraws the now empty list, then requests the first page again; the
     * new rows come back through the success listener.
     */
    public void refresh(){
        adapter.getState().items.clear();
        adapter.notifyDataSetChanged();
        adapter.getState().loadFirstPage();
    }

    RecyclerView recyclerView;
    ExcludedUserAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the opening animation before the content is created; finish() applies the matching
        // closing pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_users);
        // The queue must be assigned before the adapter is built, because the adapter constructor
        // already calls loadFirstPage, which adds its request to this queue.
        requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
        recyclerView = findViewById(R.id.excludedUsersRv);
        // Kept in a field because the scroll listener reads child count, item count and first
        // visible position from this same manager.
        layoutManager = new LinearLayoutManager(this);
        adapter = new ExcludedUserAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Request the next page once the end of the list is reached
                if (!adapter.getState().isLoading()) {
                    // Fires when the last row is on screen: with 20 rows loaded, 8 visible and the
                    // first visible at index 12, 8 + 12 = 20 >= 20, so more are loaded; a null
                    // cursor means the server offered no further page.
                    if (( visibleItemCount + firstVisibleItem) >= totalItemCount
                            && adapter.getState().getNextCursor() != null)
                    {
                        // loadNextPage does not set the flag itself, so it is set here; otherwise
                        // each further scroll event before the response arrives would queue the
                        // same page again.
                        adapter.getState().loading = true;
                        adapter.getState().loadNextPage();
                    }
                }
            }
        });
        backImageView = findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Keeps its rows inside an ExcludedUserState; item count and binding both read from that
     * state, so changes there show only after notifyDataSetChanged.
     */
    private class ExcludedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ExcludedUserViewHolder extends RecyclerView.ViewHolder {

            public TextView nicknameText;
            public TextView unexcludeButton;

            public ExcludedUserViewHolder(View itemView) {
                super(itemView);

                nicknameText = itemView.findViewById(R.id.excludedUserNickname_text_view);
                unexcludeButton = itemView.findViewById(R.id.unExcludeBt);
            }
        }


        private final TypedValue backgroundValue = new TypedValue();
        public ExcludedUserAdapter(Context context) {

            context.getTheme()
                    .resolveAttribute(R.attr.selectableItemBackground,
                            backgroundValue, true);
            // Creating the state here starts the first network load as soon as the adapter exists.
            initState();
        }
        @Override
        public int getItemCount() {
            return (int)getState().getItemCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExcludedUserViewHolder vh = (ExcludedUserViewHolder) holder;


            // getItem yields null for an index outside the loaded rows, because getItemAt swallows
            // the lookup exception.
            ExcludedUsersResponse.ExcludedUser excludedUser
                    = getItem(position);
            vh.nicknameText.setText(excludedUser.nickname);
            // The user object is stored on the button, so the click handler reads the row's
            // current user from the clicked view rather than from the bound position.
            vh.unexcludeButton.setTag(excludedUser);
            vh.unexcludeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExcludedUsersResponse.ExcludedUser d= (ExcludedUsersResponse.ExcludedUser)view.getTag();

                    // Passes the user's id to the confirmation dialog; the shown code leaves the
                    // removal itself to that dialog.
                    ReconfirmDialog reconfirmDialog = new ReconfirmDialog(ExcludedUserListActivity.this, 2, d.id);
                    reconfirmDialog.show();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout vg = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.excluded_user_item, parent, false);

            // The inflated root is a LinearLayout wrapper; only the inner view with this id
            // becomes the item view, and the wrapper is discarded.
            View outerWue = vg.findViewById(R.id.excludedUsersLayout);

            // Detach the row layout from its wrapper so it can be used as the item view
            vg.removeView(outerWue);

            RecyclerView.ViewHolder vh = new ExcludedUserAdapter.ExcludedUserViewHolder(outerWue);
            return vh;
        }

        public ExcludedUsersResponse.ExcludedUser getItem(int index) {
            return getState().getItemAt(index);
        }

        public class ExcludedUserState {

            /**
             * Appended to as pages arrive; it is the adapter's only data source.
             */
            List<ExcludedUsersResponse.ExcludedUser> items = new ArrayList<ExcludedUsersResponse.ExcludedUser>();

            /**
             * Page cursor from the last successful response; null stops further scroll loading.
             */
            private String nextCursor;
            /**
             * Request-time value from the last successful response, sent back with the next page
             * request.
             */
            private Long nextId;
            /**
             * Set true when a request starts and false by either listener; isLoading unboxes it,
             * which relies on the constructor's first-page load assigning it before any scroll can
             * read it.
             */
            private Boolean loading;

            /**
             * A null list would be replaced by the incoming one; otherwise rows are appended in
             * response order.
             */
            public void addItems(List<ExcludedUsersResponse.ExcludedUser> items) {
                if (this.items == null) {
                    this.items = items;
                }
                else {
                    this.items.addAll(items);
                }
            }
            /**
             * The first request carries only a count of 20, with no cursor or request time, so the
             * server starts from the beginning.
             */
            public void loadFirstPage() {

                this.loading = true;

                ExcludedUsersRequest.ExcludedUsersParams params =
                        new ExcludedUsersRequest.ExcludedUsersParams();
                params.setCount(20);

                ExcludedUsersRequest r = ExcludedUsersRequest.create(ExcludedUserListActivity.this, params,
                        new ExcludedUserState.ExcludedUserSuccessListener(),
                        new ExcludedUserErrorListener());
                requestQueue.add(r);
            }

            public boolean isLoading() {
                return this.loading;
            }

            /**
             * Returns null instead of throwing when the index is out of range.
             */
            public ExcludedUsersResponse.ExcludedUser getItemAt(int index) {
                ExcludedUsersResponse.ExcludedUser item = null;
                try {
                    item = this.items.get(index);
                }
                catch (Exception e) {

                }
                return item;
            }

            public int getItemCount() {
                return this.items.size();
            }

            /**
             * Sends the stored cursor and request time with a count of 20, so each call continues
             * where the previous response left off.
             */
            public void loadNextPage() {

                ExcludedUsersRequest.ExcludedUsersParams params =
                        new ExcludedUsersRequest.ExcludedUsersParams();

                params.setPage(this.getNextCursor());
                params.setRequestTime(this.getNextId());
                params.setCount(20);

                ExcludedUsersRequest r = ExcludedUsersRequest.create(ExcludedUserListActivity.this,
                        params,
                        new ExcludedUserState.ExcludedUserSuccessListener(),
                        new ExcludedUserErrorListener());

                requestQueue.add(r);



            }

            public String getNextCursor() {
                return nextCursor;
            }

            public Long getNextId() {
                return nextId;
            }

            public void setNextCursor(String next) {
                nextCursor = next;

            }
            public void setNextId(Long nextId) {
                this.nextId = nextId;
            }


            public class ExcludedUserSuccessListener extends AbstractCustomSuccessListener<ExcludedUsersResponse> {

                @Override
                protected void handleResponse(ExcludedUsersResponse response) {
                    // The response is handed to the anonymous runnable through setResponse, so
                    // every list and view change happens on the UI thread.
                    runOnUiThread(new Runnable() {
                        private ExcludedUsersResponse response;
                        public Runnable setResponse(ExcludedUsersResponse response){
                            this.response = response;
                            return this;
                        }

                        @Override
                        public void run() {
                            if (response != null) {
                                if (response.errors != null
                                        && response.errors.size() > 0) {
                                    // When the server reports errors only the first message is
                                    // shown, and the cursor and id keep their old values, so the
                                    // next scroll retries the same page.
                                    Toast.makeText(ExcludedUserListActivity.this, response.errors.get(0).getMessage().toString(), Toast.LENGTH_SHORT).show();
                                } else {

                                    // An empty page adds nothing but still updates the cursor,
                                    // which may end paging.
                                    if (response.excludedUsers != null && response.excludedUsers.size() > 0) {
                                        addItems(response.excludedUsers);
                                    }
                                    setNextCursor(response.nextPage);
                                    setNextId(response.nextRt);
                                }
                                ExcludedUserAdapter.this.notifyDataSetChanged();
                            }

                            // Cleared whatever the outcome, including a null response, so
                            // scrolling can request pages again.
                            loading = false;
                        }
                    }.setResponse(response));
                }
            }

            public class ExcludedUserErrorListener extends ApiErrorListener {


                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Clearing the flag after a failed request lets the next scroll retry the same
                    // cursor.
                    loading = false;
                }
            }
        }

        private ExcludedUserState state;
        public ExcludedUserState getState() {
            return this.state;
        }

        /**
         * Replaces any previous state and starts loading its first page at once.
         */
        public void initState(){
            state = new ExcludedUserState();

            this.state.loadFirstPage();
        }

    }

    /**
     * Written by the scroll listener on each scroll event and used only for the end-of-list test.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;



    LinearLayoutManager layoutManager;


}
