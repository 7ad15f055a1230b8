/*
 * Gson model that reads the "Community" and "Support" JSON objects, each into its own link type
 * that holds a url.
 */
package app.billing.locale;

import com.google.gson.annotations.SerializedName;

public final class LinksResponse {
    @SerializedName("Community")
    public CommunityLink community;
    @SerializedName("Support")
    public SupportLink support;

    @Override
    public int hashCode() {
        throw null;
    }
}
