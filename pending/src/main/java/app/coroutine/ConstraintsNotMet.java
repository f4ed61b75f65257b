/*
 * The a5.c_2 case that carries an integer reason. Two instances are equal exactly when their
 * reasons match, they hash by Integer.hashCode(reason), and they print as
 * ConstraintsNotMet(reason=N).
 */
package app.coroutine;

public final class ConstraintsNotMet extends a5.c_2 {

    public final int reason;

    public ConstraintsNotMet(int reason) {
        this.reason = reason;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConstraintsNotMet)) {
            return false;
        }
        return reason == ((ConstraintsNotMet) other).reason;
    }

    public int hashCode() {
        return Integer.hashCode(this.reason);
    }

    public String toString() {
        var stringBuilder = new StringBuilder(
                "ConstraintsNotMet(reason="
        );
        stringBuilder.append(this.reason);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

}
