/*
 * Adapts a four-argument callback so that each call starts a billing transaction on the owner's
 * pay object.
 */
package app.billing

class BillingInitLambda(private val owner: PurchaseContext): (String, Int, String, String) -> Unit {
    override fun invoke(sku: String, accountId: Int, type: String, sessionId: String) {
        owner.pay.initBillingTransaction(sku, accountId, type, sessionId)
    }
}
