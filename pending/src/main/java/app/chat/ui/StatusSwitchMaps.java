/*
 * Holds two ordinal-to-case tables, one for ToolStatus and one for JobState, both filled once when
 * the class loads.
 */
package app.chat.ui;

import com.lorlarix.osbot.agent.model.ToolStatus;

public abstract class StatusSwitchMaps {
    public static final int[] $SwitchMap$com$aios$osbot$agent$model$ToolStatus;
    public static final int[] $SwitchMap$app$chat$ui$JobState;

    static {
        // COMPLETED gives 1, FAILED gives 2 and CANCELLED gives 3; any other ToolStatus constant,
        // such as PENDING or RUNNING, keeps 0.
        int[] iArr = new int[ToolStatus.values().length];
        try {
            iArr[ToolStatus.COMPLETED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ToolStatus.CANCELLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$aios$osbot$agent$model$ToolStatus = iArr;
        // The case numbers do not follow declaration order: RUNNING (ordinal 1) maps to 3, and
        // ERROR (ordinal 2) maps to 2.
        int[] iArr2 = new int[JobState.values().length];
        try {
            iArr2[JobState.COMPLETED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr2[JobState.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr2[JobState.RUNNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$chat$ui$JobState = iArr2;
    }
}
