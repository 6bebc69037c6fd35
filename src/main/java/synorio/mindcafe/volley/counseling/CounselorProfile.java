/*
 * Holds a counselor's public profile as parsed by Gson: nickname, titled profile messages, two
 * image lists read from separate JSON keys, an intro movie id and the counselling modes offered.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CounselorProfile {
    @SerializedName("id")
    public String id;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("message_title")
    public String messageTitle;

    @SerializedName("profile_messages")
    public List<ProfileMessage> profileMessages;

    @SerializedName("prefetched_image_infos")
    public List<PrefetchedImageInfo> prefetchedImageInfos;

    @SerializedName("prefetched_image_infos_new")
    public List<PrefetchedImageInfoNew> prefetchedImageInfosNew;

    @SerializedName("intro_movie_id")
    public String introMovieId;

    /**
     * The four allow flags are primitive, so a key missing from the JSON leaves false; isPro and
     * isBusy below are boxed and stay null instead.
     */
    @SerializedName("allow_voice_counselling")
    public boolean allowVoiceCounselling;

    @SerializedName("allow_text_chat_counselling")
    public boolean allowTextChatCounselling;

    @SerializedName("allow_instant_voice_counselling")
    public boolean allowInstantVoiceCounselling;

    @SerializedName("allow_instant_text_chat_counselling")
    public boolean allowInstantTextChatCounselling;

    @SerializedName("is_pro")
    public Boolean isPro;

    @SerializedName("is_busy")
    public Boolean isBusy;

    /**
     * One titled message in the profile's message list.
     */
    public class ProfileMessage {
        @SerializedName("title")
        public String title;

        @SerializedName("message")
        public String message;
    }
}
