// The example game: one activity that starts the SDK the way a game does and prints what the SDK
// reports. ExampleGameRun runs it under Robolectric against the game-server stand-in (README).
package tortafen.example

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.standin.GameServer

/**
 * Registers with the SDK in onCreate, so TortaFen.init must already have run before the activity
 * is created. Every callback only prints what it receives, and a successful auth also sets
 * signedIn.
 */
class ExampleGame : FragmentActivity() {
    /**
     * Set from the auth callback and polled by ExampleGameRun's loop, which stops waiting as soon
     * as it turns true.
     */
    var signedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TortaFen.getInstance().register(this, object : TortaFen.TortaFenCallBack {
            override fun onLanguageChanged(language: String) = println("onLanguageChanged($language)")
            override fun onPurchased(sku: String, transaction: Transaction?) = println("onPurchased($sku, $transaction)")
            override fun onServerChanged(server: String) = println("onServerChanged($server)")
            override fun onServerChangeError(error: Throwable) = println("onServerChangeError(${error.message})")
            override fun onUserAuthSuccess(gameUserId: Long, signature: String) {
                println("onUserAuthSuccess(gameUserId=$gameUserId, signature=$signature)")
                // This is the only place the flag is set, so without an auth success the wait in
                // run() lasts the full 20 seconds.
                signedIn = true
            }
            override fun onUserAuthFailure(error: Throwable) = println("onUserAuthFailure(${error.message})")
            override fun onPayReady() = println("onPayReady()")
            override fun onPayError(errorCode: Int, error: Throwable?) = println("onPayError($errorCode, ${error?.message})")
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleGameRun {
    @Test
    fun run() {
        val server = GameServer().start()
        // Points the SDK's internet check at the local GameServer's host and port; both are set
        // before init and before the activity starts.
        System.setProperty("tortafen.internetCheck.host", "127.0.0.1")
        System.setProperty("tortafen.internetCheck.port", server.port.toString())
        // Init has to come before buildActivity, because ExampleGame.onCreate calls
        // TortaFen.getInstance().register.
        TortaFen.init(RuntimeEnvironment.getApplication(), "secret", server.baseUrl)
        val game = Robolectric.buildActivity(ExampleGame::class.java).setup().get()
        // The deadline is 20,000 ms from now. The loop ends on sign-in or on the deadline,
        // whichever comes first.
        val end = System.currentTimeMillis() + 20_000
        while (!game.signedIn && System.currentTimeMillis() < end) {
            // Under Robolectric, tasks posted to the main looper run only when it is idled, so
            // each pass drains them. The sleep gives background work time to progress between
            // passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // This runs whether or not sign-in happened, so after a timeout it prints whatever ids the
        // SDK holds at that point.
        println("userID=${TortaFen.getInstance().userID} serverID=${TortaFen.getInstance().serverID}")
        server.stop()
    }
}
