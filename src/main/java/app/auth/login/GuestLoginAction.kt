package app.auth.login

import app.api.TortaFenApi
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

internal class GuestLoginAction(
    private val parent: Auth,
) : suspend (AuthResponse) -> Unit {
    /**
     * Session is saved and state marked guest before game data is requested.
     */
    override suspend fun invoke(response: AuthResponse) {
        response.saveSession()
        PrefSession.loginState = LoginState.GUEST
        PrefUser.platform = "Guest"
        // The callback may be null; GameDataRequest passes it through unchanged.
        // Load the game data for the new guest session
        TortaFenApi.withApi("https://core.", GameDataRequest(parent.callBack, null))
    }
}
