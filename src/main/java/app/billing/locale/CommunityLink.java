/*
 * Gson model holding a single community link read from the JSON key "url".
 */
package app.billing.locale;

import com.google.gson.annotations.SerializedName;

public final class CommunityLink {
    @SerializedName("url")
    public String url;
}
