/*
 * Holds login values in memory, keyed by login key, beside the application.
 */
package app.presenter

import android.app.Application
import app.presenter.login.model.LoginKey
import app.presenter.login.model.LoginValue

class LoginStore(val application: Application) {
    val resultCache = mutableMapOf<LoginKey, LoginValue>()
}
