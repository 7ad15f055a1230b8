package app.model.settings

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.network.response.auth.Updater

/**
 *  Class: AuthDataResponse
 *
 **/
data class AuthDataResponse(

    @SerializedName("FirebaseDatabaseUrl")
    var firebaseDatabaseUrl: String? = null,

    @SerializedName("FirebaseApplicationId")
    var firebaseApplicationId: String? = null,

    @SerializedName("facebookKey")
    var facebookKey: String? = null,

    @SerializedName("googleOAuthWebId")
    var googleOAuthWebId: String? = null,

    @SerializedName("FirebaseClientTokenId")
    var firebaseClientTokenId: String? = null,

    @SerializedName("vkKey")
    var vkKey: String? = null,

    @SerializedName("FirebaseApiKey")
    var firebaseApiKey: String? = null,

    @SerializedName("FirebaseStorageBucket")
    var firebaseStorageBucket: String? = null,

    @SerializedName("authAppIdFb")
    var authAppIdFb: String? = null,

    @SerializedName("authAppIdGoogle")
    var authAppIdGoogle: String? = null,

    @SerializedName("authAppIdGooglePlay")
    var authAppIdGooglePlay: String? = null,

    @SerializedName("authAppIdVk")
    var authAppIdVk: String? = null,

    @SerializedName("googleBillingLicenseKey")
    var googleBillingLicenseKey: String? = null,

    @SerializedName("amplitudeToken")
    var amplitudeToken: String? = null,

    @SerializedName("appsflyerToken")
    var appsflyerToken: String? = null,

    @SerializedName("showFBLoginButton")
    var showFBLoginButton: Boolean = true,

    @SerializedName("showGoogleLoginButton")
    var showGoogleLoginButton: Boolean = true,

    @SerializedName("showGooglePlayLoginButton")
    var showGooglePlayLoginButton: Boolean = true,

    @SerializedName("showVKLoginButton")
    var showVKLoginButton: Boolean = true,

    @SerializedName("passwordRestoreURL")
    var passwordRestoreURL: String? = null,

    @SerializedName("isAutoGuestAllowed")
    var isAutoGuestAllowed: Boolean = true,

    @SerializedName("updater")
    var updater: Updater? = null,

    @SerializedName("allowBackButtonForWebView")
    var allowBackButtonForWebView: Boolean = true,

    @SerializedName("supportURL")
    var supportURL: String? = null,

    @SerializedName("communityURL")
    var communityURL: String? = null,

    @SerializedName("actions_menu")
    var actionsMenu: UiConfig? = null,

    @SerializedName("zendesk")
    val zendesk: SupportConfig? = null
)
