/*
 * Returns the single JsonRpcErrorSerializer instance, so callers can get that KSerializer through
 * this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class FirstSerializerHolder {
    public final KSerializer serializer() {
        return JsonRpcErrorSerializer.INSTANCE;
    }
}
