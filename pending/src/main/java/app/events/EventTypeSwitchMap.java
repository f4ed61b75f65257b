/*
 * Fills a table indexed by ordinal with branches 1 to 3 for three constants, and every other
 * constant stays 0. Each NoSuchFieldError catch lets the table build even if a listed constant is
 * absent.
 */
package app.events;

/**
 * Maps {@link TriggerType} constants to switch branch indices.
 */
public abstract class EventTypeSwitchMap {

    public static final int[] $SwitchMap$app$events$TriggerType;

    static {
        int[] map = new int[TriggerType.values().length];
        try {
            map[TriggerType.TIMER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[TriggerType.SMS_RECEIVED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[TriggerType.APP_TOOL_NOTIFICATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$events$TriggerType = map;
    }

}
