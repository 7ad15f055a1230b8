/*
 * Lookup table that turns a PurchaseState into a small case number for a switch.
 */
package app.billing;

import com.anjlab.android.iab.v3.PurchaseState;

// Maps the library's PurchaseState ordinals to switch case numbers
public final class PurchaseStateSwitchMap {
    /**
     * The array is sized to the number of constants, so every ordinal is a valid index. States not
     * assigned below keep the default value 0.
     */
    public static final int[] PURCHASE_STATE_MAP = new int[PurchaseState.values().length];

    static {
        PURCHASE_STATE_MAP[PurchaseState.Canceled.ordinal()] = 1;
        PURCHASE_STATE_MAP[PurchaseState.PurchasedSuccessfully.ordinal()] = 2;
        PURCHASE_STATE_MAP[PurchaseState.Refunded.ordinal()] = 3;
        PURCHASE_STATE_MAP[PurchaseState.SubscriptionExpired.ordinal()] = 4;
    }
}
