package solsanex;

import oe.KSerializer;

public final class SerializerProvider {
    /**
     * Returns the shared SolsaNexSerializer.INSTANCE on every call, never a new serializer.
     */
    public final KSerializer serializer() {
        return SolsaNexSerializer.INSTANCE;
    }
}
