/*
 * Parses selected_background_images into sets. Each set holds a list of prefetched image entries
 * made of source type, image type, id and url strings.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackgroundImagesResponse extends BaseResponse {

    public class BackgroundImageSet {

        public class PrefetchedImageInfo {

            @SerializedName("image_source_type_string")
            public String imageSourceTypeString;

            @SerializedName("image_type_string")
            public String imageTypeString;

            @SerializedName("image_id")
            public String imageId;

            @SerializedName("url")
            public String url;
        }

        @SerializedName("prefetched_image_infos")
        public List<PrefetchedImageInfo> prefetchedImageInfos;

        /**
         * This field has no annotation, so Gson matches it by its field name. Because it is a
         * primitive, it stays false when the JSON omits it.
         */
        public boolean selected;
    }

    @SerializedName("selected_background_images")
    public List<BackgroundImageSet> selectedBackgroundImages;
}
