/*
 * Holds the same three image fields as PrefetchedImageInfo but is not Serializable;
 * CounselorProfile reads it from a separate JSON key.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class PrefetchedImageInfoNew {
    @SerializedName("image_type_string")
    public String imageTypeString;

    @SerializedName("image_source_type_string")
    public String imageSourceTypeString;

    @SerializedName("url")
    public String url;
}
