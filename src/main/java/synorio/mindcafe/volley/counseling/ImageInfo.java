/*
 * Describes one image by id, type, source type and URL as parsed by Gson; isDark is boxed, so a
 * missing key leaves it null.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class ImageInfo {
    @SerializedName("image_id")
    public String imageId;
    @SerializedName("image_type_string")
    public String imageTypeString;
    @SerializedName("url")
    public String url;
    @SerializedName("image_source_type_string")
    public String imageSourceTypeString;

    @SerializedName("is_dark")
    public Boolean isDark;
}
