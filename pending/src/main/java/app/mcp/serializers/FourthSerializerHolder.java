/*
 * Returns the single McpProviderInfoSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class FourthSerializerHolder {
    public final KSerializer serializer() {
        return McpProviderInfoSerializer.INSTANCE;
    }
}
