// Stand-in for the Kotlin Android Extensions accessors of layout dialog_html_game.
package kotlinx.android.synthetic.main.dialog_html_game

import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.ViewLookup
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFenWebView

val Fragment.omwv get() = ViewLookup.find<TortaFenWebView>(this, R.id.omwv)
