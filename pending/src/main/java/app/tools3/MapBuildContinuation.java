/*
 * Suspension frame for ToolHeatPolicy.refreshHeat that keeps a LinkedHashMap, which preserves
 * insertion order, and a list being built across suspensions.
 */
package app.tools3;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ld.c_2;

public final class MapBuildContinuation extends c_2 {
    public ToolHeatPolicy owner2;

    public Object result;
    public LinkedHashMap map;
    public ArrayList list;
    public int label;
    public final ToolHeatPolicy owner;


    public MapBuildContinuation(ToolHeatPolicy toolHeatPolicy, c_2 continuation) {
        super(continuation);
        this.owner = toolHeatPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Each resume stores the value, flags label and calls refreshHeat with only this frame.
        return this.owner.refreshHeat(this);
    }
}
