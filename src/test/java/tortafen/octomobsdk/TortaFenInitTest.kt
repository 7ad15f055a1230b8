/*
 * Tests the SDK singleton under Robolectric: once its stored instance is cleared, getInstance
 * throws AppException, and after init with a base URL it returns that same initialized SDK.
 */
package tortafen.octomobsdk

import app.error.AppException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TortaFenInitTest {
    @Test
    fun getInstanceNeedsInitFirstThenGivesTheInitializedSdk() {
        TestSdk.init()
        // The field is looked up on SingletonHolder because getDeclaredField sees only fields
        // declared by that exact class, not ones the companion inherits; setting it to null clears
        // the instance the first init stored.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(TortaFen.Companion, null)
        try {
            TortaFen.getInstance()
            fail("getInstance() before init() must throw")
        } catch (e: AppException) {
            assertEquals("Please, init() the TortaFen SDK first.", e.message)
        }

        val sdk = TestSdk.init("sdk.test")
        assertEquals("sdk.test", sdk.baseUrl)
        assertEquals("secret", sdk.secretKey)
        assertSame(RuntimeEnvironment.getApplication(), sdk.application)
        assertSame(sdk, TortaFen.getInstance())
    }
}
