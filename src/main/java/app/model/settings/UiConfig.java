/*
 * Gson model that controls which menu buttons are visible and which background color is used.
 */
package app.model.settings;

import com.google.gson.annotations.SerializedName;

public final class UiConfig {
    /**
     * The flags are Boolean objects, so a key missing from the JSON leaves null rather than false.
     * Unboxing such a null throws NullPointerException.
     */
    @SerializedName("show_bt_buy")
    public Boolean showBuyButton;
    @SerializedName("show_bt_auth")
    public Boolean showAuthButton;
    @SerializedName("show_bt_exit")
    public Boolean showExitButton;
    @SerializedName("show_bt_support")
    public Boolean showSupportButton;
    @SerializedName("show_bt_community")
    public Boolean showCommunityButton;
    @SerializedName("show_bt_server")
    public Boolean showServerButton;
    /**
     * The color is kept exactly as the string sent in "bg_color".
     */
    @SerializedName("bg_color")
    public String backgroundColor;

    @Override
    public int hashCode() {
        throw null;
    }
}
