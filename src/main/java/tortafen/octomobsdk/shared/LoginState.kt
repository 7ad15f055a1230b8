/*
 * Lists seven login states: NONE, GUEST and five sign-in methods.
 */
package tortafen.octomobsdk.shared

enum class LoginState {
    NONE,
    GUEST,
    EMAIL,
    FACEBOOK,
    VKONTAKTE,
    GOOGLE,
    GOOGLE_PLAY
}
