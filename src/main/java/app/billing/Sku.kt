/*
 * Holds a nullable, mutable copy of the product and pricing fields of a SkuDetails from the anjlab
 * billing library.
 */
package app.billing

import com.anjlab.android.iab.v3.SkuDetails

/**
 * As a data class, equality and hashCode cover all seventeen fields, so an instance filled in
 * after being put in a set or used as a map key will no longer be found there.
 */
data class Sku(
    var productId: String? = null,
    var title: String? = null,
    var description: String? = null,
    var isSubscription: Boolean? = null,
    var currency: String? = null,
    var priceValue: Double? = null,
    var subscriptionPeriod: String? = null,
    var subscriptionFreeTrialPeriod: String? = null,
    var haveTrialPeriod: Boolean? = null,
    var introductoryPriceValue: Double? = null,
    var introductoryPricePeriod: String? = null,
    var haveIntroductoryPeriod: Boolean? = null,
    var introductoryPriceCycles: Int? = null,
    var priceLong: Long? = null,
    var priceText: String? = null,
    var introductoryPriceLong: Long? = null,
    var introductoryPriceText: String? = null
) {
    /**
     * Overwrites every field of this instance from skuD and returns the same object, so
     * Sku().fromSkuDetails(details) builds a populated copy in one expression.
     */
    fun fromSkuDetails(skuD: SkuDetails): Sku {
        productId = skuD.productId
        title = skuD.title
        description = skuD.description
        isSubscription = skuD.isSubscription
        currency = skuD.currency
        priceValue = skuD.priceValue
        subscriptionPeriod = skuD.subscriptionPeriod
        subscriptionFreeTrialPeriod = skuD.subscriptionFreeTrialPeriod
        haveTrialPeriod = skuD.haveTrialPeriod
        introductoryPriceValue = skuD.introductoryPriceValue
        introductoryPricePeriod = skuD.introductoryPricePeriod
        haveIntroductoryPeriod = skuD.haveIntroductoryPeriod
        introductoryPriceCycles = skuD.introductoryPriceCycles
        priceLong = skuD.priceLong
        priceText = skuD.priceText
        introductoryPriceLong = skuD.introductoryPriceLong
        introductoryPriceText = skuD.introductoryPriceText

        return this
    }

}
