/*
 * Builds a table from each RunState ordinal to a case number from 1 to 4, in declaration order,
 * for switch statements over RunState.
 */
package app.login.coroutine;

public abstract class RunStateMapping {
    // Maps RunState ordinals to switch case indices.
    public static final int[] $SwitchMap$app$login$coroutine$RunState;

    static {
        int[] is = new int[RunState.values().length];
        // Each store sits in its own try, so a constant missing from RunState at run time leaves
        // its slot at 0 instead of failing class load.
        try {
            is[RunState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[RunState.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[RunState.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[RunState.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$login$coroutine$RunState = is;
    }
}
