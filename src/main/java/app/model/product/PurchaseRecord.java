package app.model.product;

import com.google.gson.annotations.SerializedName;

public final class PurchaseRecord {
    @SerializedName("id")
    public long purchaseId;
    @SerializedName("guid")
    public long purchaseGuid;

    @Override
    public int hashCode() {
        throw null;
    }
}
