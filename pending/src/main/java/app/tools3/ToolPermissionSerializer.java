/*
 * Returns the serializer cached in ToolPermissionMode's delegate, cast to b_2.
 */
package app.tools3;

import com.lorlarix.osbot.tools.ToolPermissionMode;

import oe.b_2;

public final class ToolPermissionSerializer {
    public final b_2 serializer() {
        return (b_2) ToolPermissionMode.$cachedSerializer$delegate.getValue();
    }
}
