/*
 * Request body with a single serverId, serialized by Gson under "serverId", with equality, hashing
 * and toString all based on that value.
 */
package app.model.request;

import com.google.gson.annotations.SerializedName;

public final class ChangeServerRequest {
    @SerializedName("serverId")
    public int serverId;

    public ChangeServerRequest() {
        // Mask 1 sets bit 0, so a request built with no arguments has serverId 0.
        this(0, 1);
    }

    public ChangeServerRequest(int serverId) {
        this.serverId = serverId;
    }

    // Default-argument form: bit 0 of the mask selects the default serverId of 0
    public ChangeServerRequest(int serverId, int mask) {
        // For example, (5, 1) gives 0, while (5, 0) and (5, 2) both give 5 because bit 0 is clear.
        this((mask & 1) != 0 ? 0 : serverId);
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal. Otherwise only a ChangeServerRequest with the same
        // serverId is equal, and null fails the instanceof check.
        if (this != o) {
            return o instanceof ChangeServerRequest && serverId == ((ChangeServerRequest) o).serverId;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(serverId);
    }

    @Override
    public String toString() {
        return "ChangeServerRequest(serverId=" + serverId + ")";
    }
}
