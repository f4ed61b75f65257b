/*
 * One shared a_2 value, built once at class load from DialogLambda.dividerContent.
 */
package app.chat.ui;

import u0.a_2;

public abstract class DividerTokens {
    public static final a_2 dividerToken = new a_2(DialogLambda.dividerContent, false, -84754739);
}
