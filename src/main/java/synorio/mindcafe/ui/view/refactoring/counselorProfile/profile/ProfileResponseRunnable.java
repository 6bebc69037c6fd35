/*
 * Applies the counselor profile response on the UI thread. ProfileResponseListener creates it, and
 * setResponse stores the response and returns this for runOnUiThread. run either toasts the first
 * server error, or passes the counselor to showProfile and then sets up the intro video and the
 * profile message list. A null response or a null counselor changes nothing.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.response.CounselorListResponse;
import synorio.mindcafe.volley.counseling.CounselorProfile;

class ProfileResponseRunnable implements Runnable{
    final CounselorProfileFragment.ProfileResponseListener responseListener;
    ProfileResponseRunnable(CounselorProfileFragment.ProfileResponseListener responseListener) {
        this.responseListener = responseListener;
    }
    CounselorListResponse response;
    final Runnable setResponse(final CounselorListResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            if (response.errors != null && response.errors.size() > 0) {
                Toast.makeText(responseListener.fragment.getActivity(),
                        response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else {
                if (response.counselor != null) {
                    responseListener.fragment.showProfile(response.counselor);

                    String introMovieId = response.counselor.introMovieId;
                    // The video section appears only for a non-null, non-empty movie id. The
                    // player view is added as an observer of the fragment's lifecycle, and once
                    // the player reports ready it loads the id starting at 0 seconds.
                    if (introMovieId != null && !introMovieId.isEmpty()) {
                        responseListener.fragment.youtubeLayout.setVisibility(View.VISIBLE);
                        responseListener.fragment.getLifecycle().addObserver(responseListener.fragment.youTubePlayerView);
                        responseListener.fragment.youTubePlayerView.addYouTubePlayerListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                            @Override
                            public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                                youTubePlayer.loadVideo(introMovieId, 0f);
                            }
                        });
                    }

                    if (response.counselor.profileMessages != null && !response.counselor.profileMessages.isEmpty()) {
                        // One message view is inflated per entry and appended in list order under
                        // counselorMessageListLayout, with the title and body taken directly from
                        // the entry.
                        for (CounselorProfile.ProfileMessage message : response.counselor.profileMessages) {
                            View inflate = View.inflate(responseListener.fragment.getActivity(), R.layout.counselor_profile_message_view, null);
                            TextView titleTextView = inflate.findViewById(R.id.title_text_view);
                            TextView messageTextView = inflate.findViewById(R.id.message_text_view);

                            titleTextView.setText(message.title);
                            messageTextView.setText(message.message);
                            responseListener.fragment.counselorMessageListLayout.addView(inflate);
                        }
                    }
                }
            }
        }
    }
}
