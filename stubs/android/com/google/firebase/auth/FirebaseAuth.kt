// Stand-in for Firebase Authentication: signs a Google account's credential in as a Firebase user
// without a server; a credential without an id token is refused.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class FirebaseUser(val uid: String, val displayName: String?, val email: String?)

class AuthCredential(val provider: String, val idToken: String?, val account: GoogleSignInAccount?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(account: GoogleSignInAccount): AuthCredential = AuthCredential("google.com", account.idToken, account)
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential, onComplete: (FirebaseUser?, Exception?) -> Unit) {
        val account = credential.account
        if (credential.idToken.isNullOrBlank() || account == null) {
            onComplete(null, IllegalArgumentException("The supplied auth credential is malformed."))
            return
        }
        // Builds the uid from the provider and account id; Firebase issues its own.
        currentUser = FirebaseUser("${credential.provider}:${account.id}", account.displayName, account.email)
        onComplete(currentUser, null)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
