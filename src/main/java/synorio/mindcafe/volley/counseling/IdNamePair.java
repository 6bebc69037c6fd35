/*
 * Pairs an id with a name; the constructor sets both, and Gson maps them to the keys id and name.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class IdNamePair {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    public IdNamePair(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
