// Stand-in for the Kotlin Android Extensions accessors of layout dialog_reg_login.
package kotlinx.android.synthetic.main.dialog_reg_login

import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.ViewLookup
import tortafen.octomobsdk.R

val Fragment.pb get() = ViewLookup.find<ProgressBar>(this, R.id.pb)
val Fragment.btClose get() = ViewLookup.find<Button>(this, R.id.btClose)
val Fragment.btFb get() = ViewLookup.find<Button>(this, R.id.btFb)
val Fragment.btVK get() = ViewLookup.find<Button>(this, R.id.btVK)
val Fragment.btGoogle get() = ViewLookup.find<Button>(this, R.id.btGoogle)
val Fragment.btGooglePlay get() = ViewLookup.find<Button>(this, R.id.btGooglePlay)
val Fragment.btRegister get() = ViewLookup.find<Button>(this, R.id.btRegister)
val Fragment.btLogin get() = ViewLookup.find<Button>(this, R.id.btLogin)
val Fragment.btLogOut get() = ViewLookup.find<Button>(this, R.id.btLogOut)
val Fragment.btGuest get() = ViewLookup.find<Button>(this, R.id.btGuest)
val Fragment.tvForgotPassword get() = ViewLookup.find<TextView>(this, R.id.tvForgotPassword)
val Fragment.tvTitle get() = ViewLookup.find<TextView>(this, R.id.tvTitle)
val Fragment.spLangs get() = ViewLookup.find<Spinner>(this, R.id.spLangs)
val Fragment.glSocials get() = ViewLookup.find<GridLayout>(this, R.id.glSocials)
val Fragment.llSpacer get() = ViewLookup.find<LinearLayout>(this, R.id.llSpacer)
val Fragment.llFull get() = ViewLookup.find<LinearLayout>(this, R.id.llFull)
val Fragment.llShort get() = ViewLookup.find<LinearLayout>(this, R.id.llShort)
val Fragment.etEmail get() = ViewLookup.find<EditText>(this, R.id.etEmail)
val Fragment.etPass get() = ViewLookup.find<EditText>(this, R.id.etPass)
