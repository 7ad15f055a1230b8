package app.billing

/**
 * Clears the pay processing flag when invoked.
 */
class ResetPendingFlag(private val owner: LoginFlowState): () -> Unit {
    override fun invoke() {
        owner.pay.isProcessing = false
    }
}
