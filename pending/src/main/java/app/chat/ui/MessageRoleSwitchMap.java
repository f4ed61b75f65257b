/*
 * Turns a MessageRole ordinal into a switch case number: USER gives 1, ASSISTANT gives 2 and TOOL
 * gives 3.
 */
package app.chat.ui;

import com.lorlarix.osbot.agent.model.MessageRole;

public abstract class MessageRoleSwitchMap {
    public static final int[] $SwitchMap$com$aios$osbot$agent$model$MessageRole;

    static {
        // Slots for roles not listed here, and for listed constants missing at run time, stay 0.
        int[] iArr = new int[MessageRole.values().length];
        try {
            iArr[MessageRole.USER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[MessageRole.ASSISTANT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[MessageRole.TOOL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$aios$osbot$agent$model$MessageRole = iArr;
    }
}
