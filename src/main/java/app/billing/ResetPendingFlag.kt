/*
 * Clears owner.pay.isProcessing when invoked as a no-argument callback.
 */
package app.billing

class ResetPendingFlag(private val owner: PurchaseContext): () -> Unit {
    override fun invoke() {
        owner.pay.isProcessing = false
    }
}
