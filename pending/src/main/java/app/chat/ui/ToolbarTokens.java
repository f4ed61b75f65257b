/*
 * Three shared a_2 values, built once at class load: two from OpenUrlButtonLambda's content and
 * one from DialogLambda's, each with false and a fixed number.
 */
package app.chat.ui;

import u0.a_2;

public abstract class ToolbarTokens {
    public static final a_2 primaryToken = new a_2(OpenUrlButtonLambda.primaryContent, false, -1257509028);
    public static final a_2 secondaryToken = new a_2(OpenUrlButtonLambda.secondaryContent, false, 266253594);
    public static final a_2 tertiaryToken = new a_2(DialogLambda.tertiaryContent, false, 1780360949);
}
