package synorio.mindcafe.ui.view;

import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.volley.response.ErrorResponse;

/**
 * Applies the server's answer to a follow toggle on the UI thread. On success it flips the
 * following flag of the row at FollowActivity.clickedPosition and redraws the list; on an error
 * response it shows the message; in every case it hides the loading overlay.
 */
final class FollowToggleRunnable implements Runnable {

        ErrorResponse response;

        final FollowActivity followActivity;

        FollowToggleRunnable(FollowActivity followActivity) {
            this.followActivity = followActivity;
        }

        final Runnable setResponse(ErrorResponse response){
            this.response = response;
            return this;
        }

        public void run() {

            if(this.response !=null){

                if(response.errYn.equalsIgnoreCase( "y" )){
                    Toast.makeText(followActivity,response.errMsg,Toast.LENGTH_SHORT).show();
                }else{
                    // Flipped locally instead of reloading, so the row matches the state requested
                    // in loadPage.
                    this.followActivity.users.get( this.followActivity.clickedPosition ).following =  !this.followActivity.users.get( this.followActivity.clickedPosition ).following ;
                    this.followActivity.adapter.notifyDataSetChanged();
                }
            }

            this.followActivity.loadingLayout.setVisibility( View.GONE );
        }
    }
