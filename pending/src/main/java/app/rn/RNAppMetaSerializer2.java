/*
 * serializer() returns the shared RNAppMetaSerializer.INSTANCE; the class has no state.
 */
package app.rn;

import oe.b_2;

public final class RNAppMetaSerializer2 {
    public final b_2 serializer() {
        return RNAppMetaSerializer.INSTANCE;
    }
}
