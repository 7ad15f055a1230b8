/*
 * Callback that clears the owner's pay isProcessing flag when invoked.
 */
package app.billing

class ResetPurchaseFlagLambda(private val owner: PurchaseContext): () -> Unit {
    override fun invoke() {
        owner.pay.isProcessing = false
    }
}
