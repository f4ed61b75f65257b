/*
 * Returns the single JsonRpcRequestSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class SecondSerializerHolder {
    public final KSerializer serializer() {
        return JsonRpcRequestSerializer.INSTANCE;
    }
}
