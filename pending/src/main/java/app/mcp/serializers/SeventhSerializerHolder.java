/*
 * Returns the single McpServersConfigSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class SeventhSerializerHolder {
    public final KSerializer serializer() {
        return McpServersConfigSerializer.INSTANCE;
    }
}
