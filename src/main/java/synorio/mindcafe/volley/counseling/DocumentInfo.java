/*
 * Describes one document both as Gson parses it and as Realm stores it: status strings, page size,
 * title, description and several time stamps. The page list is parsed from JSON but kept out of
 * Realm storage. The extraTime field has no JSON name and is filled through its setter, yet Realm
 * stores it. Each getter returns its field unchanged.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

public class DocumentInfo extends RealmObject {
    @SerializedName("id")
    public String id;

    @SerializedName("status")
    public String status;

    @SerializedName("status_string")
    public String statusString;

    @SerializedName("status_translated")
    public String statusTranslated;

    @SerializedName("width")
    public Integer width;

    @SerializedName("height")
    public Integer height;

    // Not persisted by Realm
    @Ignore
    @SerializedName("pages")
    public List<DocumentPage> pages;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("registered_time")
    public Long registeredTime;

    @SerializedName("last_status_update_time")
    public Long lastStatusUpdateTime;

    @SerializedName("last_modified_time")
    public Long lastModifiedTime;


    /**
     * It has neither a JSON name nor the Ignore mark, so Realm keeps it while parsing does not
     * declare a key for it; callers fill it with setExtraTime.
     */
    public Long extraTime;

    public void setExtraTime(Long extraTime) {
        this.extraTime = extraTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Holds the URL of one page's content; it appears only inside the pages list, which Realm does
     * not store.
     */
    public class DocumentPage {
        @SerializedName("content_url")
        public String contentUrl;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getStatusTranslated() {
        return statusTranslated;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getRegisteredTime() {
        return registeredTime;
    }

    public Long getLastStatusUpdateTime() {
        return lastStatusUpdateTime;
    }

    public Long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public Long getExtraTime() {
        return extraTime;
    }
}
