/*
 * Describes one prefetched image by type, source type and URL; it is Serializable, so instances
 * can be written with standard Java serialization.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrefetchedImageInfo implements Serializable {
    @SerializedName("image_type_string")
    public String imageTypeString;

    @SerializedName("image_source_type_string")
    public String imageSourceTypeString;

    @SerializedName("url")
    public String url;
}
