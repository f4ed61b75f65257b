/*
 * Returns the single JsonRpcResponseSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class ThirdSerializerHolder {
    public final KSerializer serializer() {
        return JsonRpcResponseSerializer.INSTANCE;
    }
}
