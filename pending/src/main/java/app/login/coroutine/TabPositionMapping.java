/*
 * Builds a table from each TabPosition ordinal to a case number from 1 to 4, in declaration order,
 * for switch statements over TabPosition.
 */
package app.login.coroutine;

public abstract class TabPositionMapping {
    // Maps TabPosition ordinals to switch case indices.
    public static final int[] $SwitchMap$app$login$coroutine$TabPosition;

    static {
        int[] is = new int[TabPosition.values().length];
        // Each store sits in its own try, so a constant missing at run time leaves its slot at 0
        // and class load still succeeds.
        try {
            is[TabPosition.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[TabPosition.MIDDLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[TabPosition.BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[TabPosition.SINGLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$login$coroutine$TabPosition = is;
    }
}
