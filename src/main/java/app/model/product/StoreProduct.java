/*
 * Gson model that links a product's "external_id" string to its numeric server "id". Missing keys
 * leave null and 0.
 */
package app.model.product;

import com.google.gson.annotations.SerializedName;

public final class StoreProduct {
    @SerializedName("external_id")
    public String externalId;
    @SerializedName("id")
    public long serverId;

    @Override
    public int hashCode() {
        throw null;
    }
}
