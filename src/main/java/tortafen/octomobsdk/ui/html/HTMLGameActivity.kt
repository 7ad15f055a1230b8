/*
 * Runs an HTML game inside a web view, loading the stored game URL once the view has its clients
 * and parent set. After creation and on each resume, a delayed task hides the action bar and then,
 * 300 ms later, applies immersive system UI flags. All timed work goes through one Handler, so a
 * pending task can be cancelled and replaced. Pressing back opens a confirmation dialog that
 * finishes the activity only on a positive answer.
 */
package tortafen.octomobsdk.ui.html

import app.presenter.localized
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.InformDialog
import app.web.view.HtmlChromeClient
import app.web.view.HtmlWebViewClient
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame

internal class HTMLGameActivity : AppCompatActivity() {
    /**
     * The no-argument Handler binds to the creating thread's looper, which here is the main
     * thread, so the runnables can touch views.
     */
    private val handler = Handler()
    private val showActionBarRunnable = Runnable {
        supportActionBar?.show()
    }
    private val hideSystemUiRunnable = Runnable {
        // Sticky immersive mode lets the bars reappear only briefly on a swipe. The layout flags
        // keep content sized as if the bars were absent, so it does not jump when they hide.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LOW_PROFILE
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
    }
    private fun hideBars() {
        supportActionBar?.hide()
        // Drops any pending show, so a queued show cannot bring the action bar back after this
        // hide.
        handler.removeCallbacks(showActionBarRunnable)
        handler.postDelayed(hideSystemUiRunnable, 300)
    }
    private val hideBarsRunnable = Runnable {
        hideBars()
    }

    override fun onBackPressed() {
        try {
            val dialog = InformDialog.create(
                "Quit game".localized(),
                "Are you sure you want to quit the game?".localized()
            ).apply {
                onNegativeClick = { }
                onPositiveClick = { finish() }
            }
            // Committing with state loss allows the dialog even after state is saved. Any
            // IllegalStateException is swallowed, so the back press then does nothing instead of
            // crashing.
            supportFragmentManager.beginTransaction()
                .add(dialog, "Inform")
                .commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // ignore
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TortaFenWebView>(R.id.omwv).webViewClient = HtmlWebViewClient(this)
        findViewById<TortaFenWebView>(R.id.omwv).webChromeClient = HtmlChromeClient(this)
        findViewById<TortaFenWebView>(R.id.omwv).setParent(this)
        findViewById<TortaFenWebView>(R.id.omwv).reInit()
        findViewById<TortaFenWebView>(R.id.omwv).loadUrl(PrefGame.htmlGameUrl.orEmpty())
    }

    private fun scheduleHideBars(timeoutMs: Int) {
        // Replace any pending hide with a new delayed one
        handler.removeCallbacks(hideBarsRunnable)
        handler.postDelayed(hideBarsRunnable, timeoutMs.toLong())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This and onResume both call here on start. The earlier pending hide is removed, so only
        // one runs: the action bar hides 100 ms after the last call and the system UI about 300 ms
        // after that.
        scheduleHideBars(100)
    }

    override fun onResume() {
        super.onResume()
        scheduleHideBars(100)
    }

}
