/*
 * Same forwarding as the initial billing callback: each invoke starts a billing transaction
 * through owner.pay with unchanged arguments.
 */
package app.billing

class BillingInitRetryLambda(private val owner: PurchaseContext): (String, Int, String, String) -> Unit {
    override fun invoke(sku: String, accountId: Int, type: String, sessionId: String) {
        owner.pay.initBillingTransaction(sku, accountId, type, sessionId)
    }
}
