/*
 * Turns an EditAction ordinal into a switch case number: CANCEL gives 1 and EDIT gives 2.
 */
package app.chat.ui;

public abstract class EditActionSwitchMap {
    public static final int[] $SwitchMap$app$chat$ui$EditAction;

    static {
        int[] iArr = new int[EditAction.values().length];
        // Each store is guarded, so a constant missing at run time leaves its slot at 0 and class
        // loading still succeeds.
        try {
            iArr[EditAction.CANCEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[EditAction.EDIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$chat$ui$EditAction = iArr;
    }
}
