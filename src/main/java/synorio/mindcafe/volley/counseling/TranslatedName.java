/*
 * Stores an id, a name and its translated form, parsed by Gson and persisted by Realm. The assign
 * methods forward to setId and setNameTranslated instead of writing the fields directly, so both
 * paths change the same fields. The name field has a getter but no setter.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class TranslatedName extends RealmObject {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("name_translated")
    public String nameTranslated;

    public void assignId(String id) {
        this.setId(id);
    }

    public void assignNameTranslated(String nameTranslated) {
        this.setNameTranslated(nameTranslated);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNameTranslated() {
        return nameTranslated;
    }

    public void setNameTranslated(String nameTranslated) {
        this.nameTranslated = nameTranslated;
    }
}
