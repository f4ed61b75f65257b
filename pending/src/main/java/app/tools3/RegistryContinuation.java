/*
 * Suspension frame for ToolHeatStore.loadHeatMap that saves the store reference and step label
 * while loading waits.
 */
package app.tools3;

import ld.c_2;

public final class RegistryContinuation extends c_2 {
    public Object result;

    public int label;
    public ToolHeatStore registry;
    public final ToolHeatStore owner;

    public RegistryContinuation(ToolHeatStore toolHeatStore, c_2 continuation) {
        super(continuation);
        this.owner = toolHeatStore;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters loadHeatMap with this frame after the stored result is set.
        return this.owner.loadHeatMap(this);
    }
}
