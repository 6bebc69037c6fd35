/*
 * Carries one counseling post as Gson builds it from JSON, with a nested PointLevel for the
 * author's level and a list of ImageInfo for background images. Counts and flags are boxed, so any
 * absent key reads as null, and callers must check for null before unboxing them. The two fields
 * at the end have no JSON name and hold local display state that starts as false.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CounselingPost {
    @SerializedName("id")
    public String id;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("title")
    public String title;
    @SerializedName("contents")
    public String contents;
    @SerializedName("counselor_id")
    public String counselorId;
    @SerializedName("registered_time")
    public Long registeredTime;
    @SerializedName("registerer_point_level")
    public PointLevel registererPointLevel;

    @SerializedName("registerer_id")
    public String registererId;
    @SerializedName("visibility")
    public Integer visibility;
    @SerializedName("visibility_string")
    public String visibilityString;

    @SerializedName("prefetched_background_image_info")
    public List<ImageInfo> prefetchedBackgroundImageInfo;

    @SerializedName("n_comments")
    public Integer nComments;
    @SerializedName("n_empathies")
    public Integer nEmpathies;
    @SerializedName("n_listener_comments")
    public Integer nListenerComments;
    @SerializedName("n_counselling_recommendation")
    public Integer nCounsellingRecommendation;

    @SerializedName("hash_tags")
    public List<String> hashTags;
    @SerializedName("hash_tags_counselor")
    public List<String> hashTagsCounselor;

    @SerializedName("is_prohibit_comments")
    public Boolean isProhibitComments;
    @SerializedName("is_prohibit_counselling")
    public Boolean isProhibitCounseling;
    @SerializedName("is_anonym")
    public Boolean isAnonym;
    @SerializedName("is_pick")
    public Boolean isPick;
    @SerializedName("has_counselor_reply")
    public Boolean hasCounselorReply;

    /**
     * Local state with no JSON name; it starts as false rather than null, so unboxing it works
     * before anything sets it.
     */
    public Boolean isHiddenState = false;
    public Boolean isHidden = false;
}
