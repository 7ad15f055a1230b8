package app.billing

import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.network.request.billing.BillingTransitData

/**
 * The pay flow a billing lambda belongs to, with the product and transit data it was started for.
 */
class PurchaseContext(val pay: Pay, val sku: String = "", val transaction: BillingTransitData? = null)
