/*
 * The four possible purchase outcomes: success, cancellation, refund and subscription expiry.
 */
package app.billing;

public enum PurchaseStatus {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
