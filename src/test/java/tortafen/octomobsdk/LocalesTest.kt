/*
 * Checks how the SDK localizes text and fetches locale data. String.localized() looks up the
 * current language in the JSON map kept in PrefLocales and falls back to the key. The language
 * list adapter rebinds recycled rows, and concurrent updateLocales calls share one request to the
 * GameServer. Each test starts with TestSdk.init, which clears every preference object, so the map
 * and language set begin empty.
 */
package tortafen.octomobsdk

import app.presenter.localized
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales

@RunWith(RobolectricTestRunner::class)
class LocalesTest {
    @Test
    fun localizedReadsTheStoredMapForTheCurrentLanguageAndFallsBackToTheKey() {
        TestSdk.init()
        assertEquals("Log in", "Log in".localized())
        // The stored map is keyed by source text, then by language code; with currentLang "de" the
        // key "Log in" gives "Anmelden".
        PrefLocales.localesMap = """{"Log in":{"de":"Anmelden","ru":"Войти"}}"""
        PrefGame.currentLang = "de"
        assertEquals("Anmelden", "Log in".localized())
        assertEquals("Sign up", "Sign up".localized())
        // Neither "fr" nor "pt" appears under "Log in", so both lookups return the key itself
        // rather than another language's text.
        PrefGame.currentLang = "fr"
        assertEquals("Log in", "Log in".localized())
        PrefGame.currentLang = "pt"
        assertEquals("Log in", "Log in".localized())
    }

    @Test
    fun aRecycledLanguageRowWithoutAFlagShowsNoFlag() {
        TestSdk.init()
        PrefGame.supportedLangs.apply { clear(); addAll(listOf("de", "pt")) }
        val adapter = ui.language.LanguageAdapter(RuntimeEnvironment.getApplication())
        val parent = android.widget.FrameLayout(RuntimeEnvironment.getApplication())
        val row = adapter.getView(adapter.getLanguages().indexOfFirst { it.countryCode == "de" }, null, parent)
        assertNotNull(row.findViewById<ImageView>(R.id.ivCountry).drawable)
        // Passing the first row back as the convert view makes the adapter rebind it; the "pt"
        // entry has no flag, so the adapter must clear the image left from "de".
        adapter.getView(adapter.getLanguages().indexOfFirst { it.countryCode == "pt" }, row, parent)
        assertNull(row.findViewById<ImageView>(R.id.ivCountry).drawable)
        assertEquals("PT", row.findViewById<TextView>(R.id.tvCountry).text.toString())
    }

    @Test
    fun updatesAskedForWhileOneRunsAreQueuedAndServedByItsFetch() {
        val sdk = TestSdk.init()
        // Marking the launch as not the first skips the languages request seen in the last test,
        // so only locale fetches are counted.
        PrefAnalytics.isFirstLaunch = false
        fun fetches() = TestSdk.server.requests.count { it == "misc GET /api/v2/locales" }
        val before = fetches()
        val done = mutableListOf<String>()
        sdk.updateLocales { done.add("first") }
        sdk.updateLocales { done.add("second") }
        TestSdk.waitFor("both updates") { done.size == 2 }
        assertEquals(listOf("first", "second"), done)
        // Two calls but one request: the second callback waited for the running fetch instead of
        // starting its own, and the callbacks ran in call order.
        assertEquals(before + 1, fetches())
        // The let only orders the steps; the language is set to de before looking up a phrase that
        // came from the fetched map.
        assertEquals("Konto-Anmeldung", PrefLocales.localesMap.let { PrefGame.currentLang = "de"; "Account login".localized() })
    }

    @Test
    fun theFirstLaunchFetchesTheLanguageBeforeTheLocales() {
        val sdk = TestSdk.init()
        var done = false
        sdk.updateLocales { done = true }
        TestSdk.waitFor("locales") { done }
        val requests = TestSdk.server.requests
        // The languages reply is second to last and the locales reply last, so a first launch
        // chains the two in that order.
        assertEquals("core GET /api/v2/languages", requests[requests.size - 2])
        assertEquals("misc GET /api/v2/locales", requests.last())
        assertEquals(false, PrefAnalytics.isFirstLaunch)
        assertEquals(setOf("en", "de", "ru"), PrefGame.supportedLangs.toSet())
    }
}
