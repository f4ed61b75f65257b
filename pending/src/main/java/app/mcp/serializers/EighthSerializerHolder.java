/*
 * Returns the single McpToolDefinitionSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class EighthSerializerHolder {
    public final KSerializer serializer() {
        return McpToolDefinitionSerializer.INSTANCE;
    }
}
