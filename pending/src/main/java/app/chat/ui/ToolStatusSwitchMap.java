/*
 * Turns a ToolStatus ordinal into a switch case number covering the five statuses from PENDING to
 * CANCELLED.
 */
package app.chat.ui;

import com.lorlarix.osbot.agent.model.ToolStatus;

public abstract class ToolStatusSwitchMap {
    public static final int[] $SwitchMap$com$aios$osbot$agent$model$ToolStatus;

    static {
        // The values go 1 to 5 in the order listed, so for example CANCELLED gives 5. A constant
        // missing at run time, or one added later, stays 0.
        int[] iArr = new int[ToolStatus.values().length];
        try {
            iArr[ToolStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.CANCELLED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$aios$osbot$agent$model$ToolStatus = iArr;
    }
}
