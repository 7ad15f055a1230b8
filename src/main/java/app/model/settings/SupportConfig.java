/*
 * Gson model for support settings: an app id, a client id and a help-desk URL, each a string that
 * stays null when its key is missing.
 */
package app.model.settings;

import com.google.gson.annotations.SerializedName;

public final class SupportConfig {
    @SerializedName("appId")
    public String appId;
    @SerializedName("clientId")
    public String clientId;
    @SerializedName("zendeskUrl")
    public String zendeskUrl;

    @Override
    public int hashCode() {
        throw null;
    }
}
