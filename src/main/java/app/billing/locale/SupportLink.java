/*
 * Gson model holding a single support link read from the JSON key "url".
 */
package app.billing.locale;

import com.google.gson.annotations.SerializedName;

public final class SupportLink {
    @SerializedName("url")
    public String url;
}
