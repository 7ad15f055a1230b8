package tortafen.octomobsdk

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.error.AppException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TortaFenInitTest {
    @Test
    fun getInstanceNeedsInitFirstThenGivesTheInitializedSdk() {
        try {
            TortaFen.getInstance()
            fail("getInstance() before init() must throw")
        } catch (e: AppException) {
            assertEquals("Please, init() the TortaFen SDK first.", e.message)
        }

        val application: Application = RuntimeEnvironment.getApplication()
        TortaFen.init(application, "secret", "sdk.test")

        val sdk = TortaFen.getInstance()
        assertEquals("sdk.test", sdk.baseUrl)
        assertEquals("secret", sdk.secretKey)
        assertSame(sdk, TortaFen.getInstance())
    }
}
