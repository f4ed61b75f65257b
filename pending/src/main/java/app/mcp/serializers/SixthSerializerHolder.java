/*
 * Returns the single McpServerConnectionConfigSerializer instance, so callers can get that
 * KSerializer through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class SixthSerializerHolder {
    public final KSerializer serializer() {
        return McpServerConnectionConfigSerializer.INSTANCE;
    }
}
