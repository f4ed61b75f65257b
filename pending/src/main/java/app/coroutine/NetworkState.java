/*
 * An immutable value holding four network flags: connected, validated, metered and not roaming.
 * Equality, hashing and the text form use exactly these four fields, so states with matching flags
 * work interchangeably as map keys.
 */
package app.coroutine;

public final class NetworkState {

    public final boolean isConnected;

    public final boolean isValidated;

    public final boolean isMetered;

    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }

    public String toString() {
        var stringBuilder = new StringBuilder(
                "NetworkState(isConnected="
        );
        stringBuilder.append(this.isConnected)
                .append(", isValidated=")
                .append(this.isValidated)
                .append(", isMetered=")
                .append(this.isMetered)
                .append(", isNotRoaming=");
        stringBuilder.append(this.isNotRoaming);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /**
     * Each flag counts as 1 or 0 in a base-31 fold. All true gives ((1*31+1)*31+1)*31+1 = 30784,
     * only isConnected gives 29791, and all false gives 0.
     */
    public int hashCode() {
        int temp = this.isConnected ? 1 : 0;
        temp = temp * 31 + (this.isValidated ? 1 : 0);
        temp = temp * 31 + (this.isMetered ? 1 : 0);
        return temp * 31 + (this.isNotRoaming ? 1 : 0);
    }

    /**
     * Compares the flags one by one and stops at the first mismatch; anything that is not a
     * NetworkState is unequal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkState)) {
            return false;
        }
        NetworkState that = (NetworkState) other;
        if (!(this.isConnected == that.isConnected)) {
            return false;
        }
        if (!(this.isValidated == that.isValidated)) {
            return false;
        }
        if (!(this.isMetered == that.isMetered)) {
            return false;
        }
        return this.isNotRoaming == that.isNotRoaming;
    }

}
