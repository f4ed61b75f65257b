/*
 * Returns the single McpServerConfigSerializer instance, so callers can get that KSerializer
 * through this holder.
 */
package app.mcp.serializers;

import kotlinx.serialization.KSerializer;

public final class FifthSerializerHolder {
    public final KSerializer serializer() {
        return McpServerConfigSerializer.INSTANCE;
    }
}
