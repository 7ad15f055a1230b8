package tortafen.octomobsdk

import android.app.Activity
import android.view.View
import app.billing.HuaweiPurchaseData
import app.billing.PurchaseStatus
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseData
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails
import com.huawei.hms.iap.IapClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.pay.BillingWebView
import ui.pay.PayDialog
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val server = TestSdk.server
    private lateinit var sdk: TortaFen
    private lateinit var callback: RecordingCallback

    @After
    fun tearDown() {
        // Later tests start with payments refused and the payment service up.
        BillingProcessor.acceptPayments(false)
        server.paymentsDown = false
    }

    private fun registerGuest(type: PublishType = PublishType.GOOGLE) {
        TestSdk.registerGuest(type).let { sdk = it.first; callback = it.second }
    }

    /** Opens the shop and gives the first buy link of the page the stand-in serves for its session. */
    private fun openShop(): String {
        sdk.pay.pay()
        // The shop fragment, its view and the web view's URL appear one after another, so every
        // step is a null-safe call.
        TestSdk.waitFor("the shop's page") { (shop()?.view?.findViewById<BillingWebView>(R.id.wv))?.let { shadowOf(it).lastLoadedUrl } != null }
        val page = shadowOf(shop()!!.requireView().findViewById<BillingWebView>(R.id.wv)).lastLoadedUrl
        // The page must be a payment session's window on the core host.
        assertTrue(page, page.matches(Regex("https://core\\.${Regex.escape(server.baseUrl)}/payment-sessions/[-0-9a-f]+/window")))
        return Regex("buy://[^\"]+").find(URL(page).readText())!!.value
    }

    private fun follow(link: String) {
        val web = shop()!!.requireView().findViewById<BillingWebView>(R.id.wv)
        // Handing the link to the client's shouldOverrideUrlLoading is how a tap on it would reach
        // the SDK.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
    }

    private fun buyInShop() = follow(openShop())

    private fun shop() = sdk.activity.supportFragmentManager.findFragmentByTag("Pay") as? PayDialog

    @Test
    fun aPaidGooglePurchaseInTheShopIsVerifiedAndReported() {
        registerGuest()
        // Without this, the store refuses the purchase as user-cancelled, as the next test shows.
        BillingProcessor.acceptPayments(true)
        buyInShop()
        TestSdk.waitFor("the purchase") { "purchased gems_100" in callback.events }
        TestSdk.waitFor("the verification") { server.transactions.values.any { it.has("purchase_token") } }
        // The account id comes from the link: its "/99?" path part gives account_id 99.
        assertEquals(99, server.transactions.values.last().get("account_id").asInt)
        // Both flags must be cleared once the purchase is done, or the next pay would be blocked.
        assertFalse(sdk.pay.isProcessing || sdk.pay.isProcessingTransaction)
    }

    @Test
    fun anUnpaidGooglePurchaseEndsInAPayErrorAndClearsTheFlags() {
        registerGuest()
        buyInShop()
        TestSdk.waitFor("the pay error") { callback.payError != null }
        // An unpaid purchase is reported with the store's user-cancelled code.
        assertEquals(BillingProcessor.BILLING_RESPONSE_RESULT_USER_CANCELED, callback.payError)
        assertFalse(sdk.pay.isProcessing || sdk.pay.isProcessingTransaction)
        assertFalse(callback.events.any { it.startsWith("purchased") })
    }

    @Test
    fun aRefusedTransactionLetsTheNextBuyInTheSameShopReachTheStore() {
        registerGuest()
        BillingProcessor.acceptPayments(true)
        val link = openShop()
        val transactions = server.transactions.size
        // "/-99?" makes the server refuse the transaction. No transaction is stored, and the
        // processing flag must still clear so the same shop's next link goes through.
        follow(link.replace("/99?", "/-99?"))
        TestSdk.waitFor("the refused transaction") { !sdk.pay.isProcessingTransaction }
        assertEquals(transactions, server.transactions.size)
        follow(link)
        TestSdk.waitFor("the purchase") { "purchased gems_100" in callback.events }
    }

    @Test
    fun standaloneCompletesAtOnceWithNoStoreTransaction() {
        registerGuest(PublishType.STANDALONE)
        buyInShop()
        TestSdk.waitFor("the purchase") { "purchased gems_100" in callback.events }
        // Standalone skips the store, and the server's transaction is flagged as standalone.
        assertTrue(server.transactions.values.last().get("standalone").asBoolean)
    }

    /**
     * Shared by the Huawei tests; the mapping test shows this renewStatus gives autoRenewing true.
     */
    private val huaweiPurchase = """{"productId":"gems_500","purchaseToken":"hw-token","orderId":"hw-1","purchaseTime":1700000000000,"renewStatus":2}"""

    @Test
    fun oneHuaweiProductIsPaidThroughThePaymentScreen() {
        registerGuest(PublishType.HUAWEI)
        sdk.pay.pay("gems_500", BillingTransitData("level-7"))
        // For Huawei, pay starts a payment screen for a result instead of opening the web shop.
        TestSdk.waitFor("the payment screen") { shadowOf(sdk.activity).peekNextStartedActivityForResult() != null }
        val screen = shadowOf(sdk.activity).nextStartedActivityForResult
        // The result must come back under this same request code, as activityResult is called with
        // it below.
        assertEquals(6666, screen.requestCode)
        assertEquals("gems_500", screen.intent.getStringExtra("productId"))
        assertEquals(8, server.transactions.values.last().get("account_id").asInt)

        // Code 0 with purchase data completes the purchase and sends its token for verification.
        sdk.activityResult(6666, Activity.RESULT_OK, IapClient.purchaseResult(0, huaweiPurchase))
        TestSdk.waitFor("the purchase") { "purchased gems_500" in callback.events }
        TestSdk.waitFor("the verification") { server.transactions.values.last().get("purchase_token")?.asString == "hw-token" }
    }

    @Test
    fun huaweiResultsOtherThanSuccessAreErrors() {
        registerGuest(PublishType.HUAWEI)
        // Each nonzero code is passed to the pay error as it is, even when purchase data comes
        // with it.
        sdk.activityResult(6666, Activity.RESULT_OK, IapClient.purchaseResult(60000, null))
        assertEquals(60000, callback.payError)
        sdk.activityResult(6666, Activity.RESULT_OK, IapClient.purchaseResult(-1, null))
        assertEquals(-1, callback.payError)
        sdk.activityResult(6666, Activity.RESULT_OK, IapClient.purchaseResult(60051, huaweiPurchase))
        assertEquals(60051, callback.payError)
        sdk.activityResult(6666, Activity.RESULT_OK, IapClient.purchaseResult(42, null))
        assertEquals(42, callback.payError)
        assertFalse(callback.events.any { it.startsWith("purchased") })
    }

    @Test
    fun payIsGuardedBySessionProcessingAndConnection() {
        registerGuest()
        val started = server.requests.size
        // A pay already in progress blocks a new one: no shop opens.
        sdk.pay.isProcessing = true
        sdk.pay.pay()
        Thread.sleep(200)
        TestSdk.waitFor("nothing") { true }
        assertNull(shop())
        sdk.pay.isProcessing = false

        val token = tortafen.octomobsdk.shared.PrefSession.authToken
        // Without an auth token, pay starts no payment session and clears isProcessing.
        tortafen.octomobsdk.shared.PrefSession.authToken = null
        sdk.pay.pay()
        assertFalse(sdk.pay.isProcessing)
        TestSdk.waitFor("nothing") { true }
        assertNull(shop())
        assertEquals(0, server.requests.drop(started).count { "payment-sessions" in it })
        tortafen.octomobsdk.shared.PrefSession.authToken = token

        // With the connection check failing, pay ends in error 503.
        System.setProperty("tortafen.internetCheck.port", "1")
        sdk.pay.pay()
        TestSdk.waitFor("the offline error") { callback.payError != null }
        assertEquals(503, callback.payError)
        System.setProperty("tortafen.internetCheck.port", server.port.toString())

        // A refused session shows its error code in a toast and hides the progress bar. The shop
        // can then be dismissed and opened again.
        server.paymentsDown = true
        sdk.pay.pay()
        TestSdk.waitFor("the refused session's message") { ShadowToast.getTextOfLatestToast() == "Unexpected error. Code 1500" }
        server.paymentsDown = false
        assertEquals(View.GONE, shop()!!.requireView().findViewById<View>(R.id.pb)?.visibility)
        shop()!!.dismissSafely()
        openShop()
    }

    @Test
    fun productDetailsAndConsumingGoThroughTheBillingProcessor() {
        registerGuest()
        // The price is given as 0.99 and also in millionths, 990000, which purchaseDetails reports
        // as priceLong.
        BillingProcessor.addProduct(com.anjlab.android.iab.v3.SkuDetails("gems_100", "100 gems", "Gems", false, "EUR", 0.99, 990000, "0,99 €"))
        val sku = sdk.pay.purchaseDetails("gems_100")!!
        assertEquals("100 gems", sku.title)
        assertEquals(990000L, sku.priceLong)
        assertFalse(sdk.pay.consume("gems_100"))
        assertTrue(sdk.pay.restore())
    }

    @Test
    fun transactionsMapFromBothStores() {
        // A refunded Google purchase maps to Refunded, and its token and signature carry over;
        // null details map to null.
        val google = TransactionDetails(PurchaseInfo("{}", "sig", PurchaseData(
            "GPA.1", "pkg", "gems_100", Date(5), PurchaseState.Refunded, "7", "token", true)))
        val fromGoogle = Transaction().mapTransaction(google)!!
        assertEquals(PurchaseStatus.Refunded, fromGoogle.purchaseState)
        assertEquals("token", fromGoogle.purchaseToken)
        assertEquals("sig", fromGoogle.signature)
        assertNull(Transaction().mapTransaction(null as TransactionDetails?))

        val huawei = com.google.gson.Gson().fromJson(huaweiPurchase, HuaweiPurchaseData::class.java)
        val fromHuawei = Transaction().mapTransaction(huawei)!!
        assertEquals(PurchaseStatus.PurchasedSuccessfully, fromHuawei.purchaseState)
        // The Huawei purchase time in milliseconds is kept exactly. A null renewStatus gives
        // autoRenewing false.
        assertEquals(1700000000000, fromHuawei.purchaseTime!!.time)
        assertEquals(true, fromHuawei.autoRenewing)
        assertEquals(false, Transaction().mapTransaction(huawei.copy(renewStatus = null))!!.autoRenewing)
    }
}
