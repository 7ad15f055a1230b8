/*
 * Supplies the language spinner rows from the supported-language preference and bypasses the
 * ArrayAdapter's own storage. Count and items are rebuilt from the preference on every call, so
 * rows follow its current contents. Each code is mapped to a bundled flag or to null. A row shows
 * the flag when one exists and the uppercased code when it does not.
 */
package ui.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.presenter.beGoneIf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame

/**
 * Passes 0 as the layout resource because rows are inflated in getLanguageView, not by
 * ArrayAdapter.
 */
class LanguageAdapter(ctx: Context) : ArrayAdapter<Any>(ctx, 0) {

    override fun getCount() = getLanguages().size

    /**
     * Returns Language instances even though the adapter is typed Any.
     */
    override fun getItem(position: Int) = getLanguages()[position]

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getLanguageView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getLanguageView(position, convertView, parent)
    }

    /**
     * Shared by the closed and drop-down views so both render the same way; convertView is reused
     * when given and inflated otherwise.
     */
    fun getLanguageView(position: Int, convertView: View?, parent: ViewGroup): View {
        val language = getLanguages()[position]
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_lang, parent, false)

        // With no flag for the code, no image is shown, even in a recycled view.
        view.findViewById<ImageView>(R.id.ivCountry).setImageResource(language.icon ?: 0)

        view.findViewById<TextView>(R.id.tvCountry).apply {
            // For example "de" becomes "DE".
            text = language.countryCode.uppercase()
            // Hidden when a flag exists, so a code without a flag, such as "nl", shows only its
            // text "NL".
            beGoneIf(language.icon != null)
        }

        return view
    }

    /**
     * Codes outside the listed set get a null icon instead of being dropped, so each supported
     * code still gets a row.
     */
    fun getLanguages() = PrefGame.supportedLangs.map {
        Language(
            countryCode = it,
            icon = when (it) {
                "cz" -> R.drawable.flag_cz
                "de" -> R.drawable.flag_de
                "en" -> R.drawable.flag_en
                "es" -> R.drawable.flag_es
                "fr" -> R.drawable.flag_fr
                "it" -> R.drawable.flag_it
                "pl" -> R.drawable.flag_pl
                "ro" -> R.drawable.flag_ro
                "ru" -> R.drawable.flag_ru
                else -> null
            }
        )
    }
}
