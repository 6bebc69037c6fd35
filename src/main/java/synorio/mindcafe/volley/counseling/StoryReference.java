/*
 * Wraps the id of one story, read from the JSON key story_id.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class StoryReference {
    @SerializedName("story_id")
    public String storyId;
}
