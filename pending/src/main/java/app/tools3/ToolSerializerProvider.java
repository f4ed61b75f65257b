/*
 * Serves ToolHeatDataSerializer.INSTANCE from serializer() instead of creating a new serializer.
 */
package app.tools3;

import oe.b_2;

public final class ToolSerializerProvider {
    public final b_2 serializer() {
        return ToolHeatDataSerializer.INSTANCE;
    }
}
