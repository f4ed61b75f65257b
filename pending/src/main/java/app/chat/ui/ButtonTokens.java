/*
 * Two shared a_2 values, each built once when the class loads from DialogLambda's leading or
 * trailing content.
 */
package app.chat.ui;

import u0.a_2;

public abstract class ButtonTokens {
    public static final a_2 leadingToken = new a_2(DialogLambda.leadingContent, false, 1066245648);
    public static final a_2 trailingToken = new a_2(DialogLambda.trailingContent, false, 985736791);
}
