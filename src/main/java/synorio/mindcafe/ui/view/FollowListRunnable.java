package synorio.mindcafe.ui.view;

import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.model.FollowUser;
import synorio.mindcafe.volley.response.FollowListResponse;

import java.util.List;

/**
 * Applies one page of the follow-list response to FollowActivity on the UI thread. On success it
 * resets the list for page 1 and stores the next page value. It then turns followings or followers
 * into FollowUser entries, skipping member ids already present, and shows the empty-state text if
 * no rows remain. Finally it refreshes the adapter, hides the overlay and re-enables scroll
 * loading. setResponse must be called before the runnable is posted.
 */
final class FollowListRunnable implements Runnable {


    FollowListResponse response;

    final FollowActivity followActivity;

    FollowListRunnable(FollowActivity followActivity) {
        this.followActivity = followActivity;
    }

    final Runnable setResponse(FollowListResponse response){
        this.response = response;
        return this;
    }

    public void run() {

        if(response != null){
            // An error response shows its message and leaves the list and page value unchanged.
            if(response.errYn.equalsIgnoreCase( "y" )){
                Toast.makeText(followActivity, response.errMsg, Toast.LENGTH_SHORT).show();
            }else{
                // Still holds the page just requested, so a first page replaces the old rows
                // instead of adding to them.
                if(followActivity.page.equalsIgnoreCase("1")){
                    this.followActivity.users.clear();
                }

                this.followActivity.page = response.nextPage;

                // Type "1" is the following list; inside this branch the inner type test is always
                // false, so every member is marked as followed.
                if(this.followActivity.type.equalsIgnoreCase("1")){
                    List<FollowListResponse.FollowingMember> memberFollowings = response.memberFollowings;

                    for(int i = 0; i < memberFollowings.size(); i++){

                        boolean isFollowing = false;

                        if(!followActivity.type.equalsIgnoreCase("1")){

                            if(memberFollowings.get( i ).followingYn.equalsIgnoreCase( "y" )){
                                isFollowing = true;
                            }
                        }else{
                            isFollowing = true;
                        }
                        FollowUser user = new FollowUser(memberFollowings.get(i).memberId, memberFollowings.get(i).nickname, isFollowing);

                        boolean alreadyExist = false;


                        // Case-insensitive match on member id; a member already listed, for
                        // example one repeated across pages, is not added again, and each check
                        // scans the whole list.
                        for(int r = 0; r < followActivity.users.size(); r++){
                            if(this.followActivity.users.get( r ).memberId.equalsIgnoreCase( user.memberId )){
                                alreadyExist = true;
                                break;
                            }
                        }

                        if(!alreadyExist) {
                            this.followActivity.users.add(user);
                        }
                    }
                }else{
                    List<FollowListResponse.FollowerMember> memberFollowers = response.memberFollowers;


                    // In follower lists the followed state comes from each entry's followingYn
                    // value, "y" meaning followed.
                    for(int i = 0; i < memberFollowers.size(); i++){

                        boolean isFollowing = false;

                        if(!followActivity.type.equalsIgnoreCase("1")){

                            if(memberFollowers.get( i ).followingYn.equalsIgnoreCase( "y" )){
                                isFollowing = true;
                            }
                        }else{
                            isFollowing = true;
                        }
                        FollowUser user = new FollowUser(memberFollowers.get(i).memberId, memberFollowers.get(i).nickname, isFollowing);

                        boolean alreadyExist = false;

                        for(int r = 0; r < followActivity.users.size(); r++){
                            if(this.followActivity.users.get( r ).memberId.equalsIgnoreCase( user.memberId )){
                                alreadyExist = true;
                                break;
                            }
                        }

                        if(!alreadyExist) {
                            this.followActivity.users.add(user);
                        }
                    }
                }
            }

            // The empty-state text depends on the type: the follower message for "0", the
            // following message otherwise.
            if(this.followActivity.users.size() == 0){

                int noDataTextId = R.string.following_no_data_exp;

                if(this.followActivity.type.equalsIgnoreCase( "0" )) {
                    noDataTextId = R.string.follower_no_data_exp ;
                }


                this.followActivity.noDataText.setVisibility( View.VISIBLE );
                this.followActivity.noDataText.setText( noDataTextId );
            }

            this.followActivity.adapter.notifyDataSetChanged();
            this.followActivity.loadingLayout.setVisibility( View.INVISIBLE);
            // Re-enabled only after the page is applied, matching the scroll listener clearing it
            // before the request.
            this.followActivity.canLoadMore = true;
        }
    }
}
