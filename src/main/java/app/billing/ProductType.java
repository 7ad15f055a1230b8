/*
 * Four billing product kinds, each paired with the lowercase string stored in its public code
 * field.
 */
package app.billing;

public enum ProductType {
    CONSUMABLE("consumable"),
    NON_CONSUMABLE("non_consumable"),
    RENEW_SUB("renew_sub"),
    NON_RENEW_SUB("non_renew_sub");

    public final String code;

    ProductType(String code){
        this.code = code;
    }
}
