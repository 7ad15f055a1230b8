/*
 * Gson model that reads the JSON "id" and "guid" keys as longs. A missing key leaves its field at
 * 0.
 */
package app.model.product;

import com.google.gson.annotations.SerializedName;

public final class PurchaseRecord {
    @SerializedName("id")
    public long userId;
    @SerializedName("guid")
    public long userGuid;

    @Override
    public int hashCode() {
        throw null;
    }
}
