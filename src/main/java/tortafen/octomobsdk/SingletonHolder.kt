/*
 * Holds one instance that init builds from the creator, after which the creator is dropped;
 * getInstance returns that instance, or throws AppException if init has not run.
 */
package tortafen.octomobsdk

import android.app.Application
import app.error.AppException

open class SingletonHolder<out T, in App: Application, in SECRET: String, in URL: String>(
    creator: (App, SECRET, URL) -> T
) {
    @Volatile private var instance: T? = null
    private var creator: ((App, SECRET, URL) -> T)? = creator

    fun init(app: App, secret: SECRET, baseUrl: URL) {
        // A second init finds creator null and throws at the !! operator.
        instance = creator!!(app, secret, baseUrl)
        creator = null
    }

    fun getInstance(): T = instance
        ?: synchronized(this) {
            instance
            ?: throw AppException("Please, init() the TortaFen SDK first.")
        }
}
