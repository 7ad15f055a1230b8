package app.auth.login

import android.util.Log
import app.error.CodedException

/**
 * Error handler that only logs the message under the "TortaFen" tag.
 */
internal object LogErrorHandler : (CodedException) -> Unit {
    override fun invoke(exception: CodedException) {
        Log.e("TortaFen", exception.localizedMessage)
    }
}
