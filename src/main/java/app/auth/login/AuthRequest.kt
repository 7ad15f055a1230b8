/*
 * Fetches the auth settings for the platform and game bundle stored in PrefGame, then copies the
 * response into the shared PrefUser, PrefUI, PrefGame and PrefSupport stores. The class is a
 * function of TortaFenApi, so the request only starts when an API instance is passed to invoke. On
 * success it starts analytics and runs the updater check. It re-initializes auth only when refresh
 * is set. On failure it prints the stack trace and reports the error to auth's callback, if one is
 * set.
 */
package app.auth.login

import app.presenter.thenApi
import app.api.TortaFenApi
import app.connectivity.format
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

internal class AuthRequest(
    private val auth: Auth,
    private val refresh: Boolean,
) : (TortaFenApi) -> Unit {
    override fun invoke(mobApi: TortaFenApi) {
        mobApi.requestAuth(PrefGame.platform, PrefGame.gameBundle)
            .thenApi({
                PrefUser.FirebaseDatabaseUrl = it.firebaseDatabaseUrl?.format()
                PrefUser.FirebaseApiKey = it.firebaseApiKey?.format()
                PrefUser.FirebaseStorageBucket = it.firebaseStorageBucket?.format()
                PrefUser.FirebaseApplicationId = it.firebaseApplicationId?.format()
                PrefUser.FirebaseClientTokenId = it.firebaseClientTokenId?.format()

                PrefUser.facebookKey = it.facebookKey?.format()
                PrefUser.googleOAuthWebId = it.googleOAuthWebId?.format()
                // A missing vkKey is stored as 0, while the other missing keys are stored as null.
                PrefUser.vkKey = it.vkKey?.toInt() ?: 0
                PrefUser.authAppIdFb = it.authAppIdFb?.format()
                PrefUser.authAppIdGoogle = it.authAppIdGoogle?.format()
                PrefUser.authAppIdGooglePlay = it.authAppIdGooglePlay?.format()
                PrefUser.authAppIdVk = it.authAppIdVk?.format()
                PrefUser.googleBillingLicenseKey = it.googleBillingLicenseKey?.format()
                PrefUser.amplitudeKey = it.amplitudeToken?.format()
                PrefUser.appsflyerToken = it.appsflyerToken?.format()

                PrefUI.showFBLoginButton = it.showFBLoginButton
                PrefUI.showGoogleLoginButton = it.showGoogleLoginButton
                PrefUI.showGooglePlayLoginButton = it.showGooglePlayLoginButton
                PrefUI.showVKLoginButton = it.showVKLoginButton

                PrefGame.passwordRestoreURL = it.passwordRestoreURL
                PrefGame.supportURL = it.supportURL
                PrefGame.communityURL = it.communityURL
                PrefGame.isAutoGuestAllowed = it.isAutoGuestAllowed
                PrefGame.allowBackButtonForWebView = it.allowBackButtonForWebView

                // This runs only after every key and flag above has been written, and
                // settingsStored = true is passed to it.
                TortaFen.getInstance().analytic.initAnalytics(settingsStored = true)

                it.updater?.checkUpdate()

                it.actionsMenu?.let { ui ->
                    PrefGame.showBtServer = ui.showServerButton ?: true
                    PrefGame.showBtExit = ui.showExitButton ?: true
                    PrefGame.showBtAuth = ui.showAuthButton ?: true
                    PrefGame.showBtCommunity = ui.showCommunityButton ?: true
                    PrefGame.showBtSupport = ui.showSupportButton ?: true
                    PrefGame.showBtBuy = ui.showBuyButton ?: true
                    PrefGame.bgColor = ui.backgroundColor ?: "#66000000"
                }

                // The inner it here is the zendesk block, not the response. When zendesk is
                // absent, the stored PrefSupport values are kept.
                it.zendesk?.let {
                    PrefSupport.zendeskUrl = it.zendeskUrl
                    PrefSupport.zendeskClientId = it.clientId
                    PrefSupport.zendeskAppId = it.appId
                }

                // When refresh is false, the settings are only stored and initialize is not called
                // again.
                if (refresh)
                    auth.initialize()
            }, {
                // The error goes to onUserAuthFailure only when auth has a callBack; otherwise the
                // printed trace is the only trace of it.
                it.printStackTrace()
                auth.callBack?.onUserAuthFailure(it)
            })
    }
}
