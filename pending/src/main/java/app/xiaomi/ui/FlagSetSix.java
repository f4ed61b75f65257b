/*
 * Holds two static a_2 constants built at class load from
 * SpecSettingsComposables.specLanguageTitle and backButtonSmart.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetSix {
    public static final a_2 alpha;
    public static final a_2 beta;

    static {
        alpha = new a_2(SpecSettingsComposables.specLanguageTitle, false, 2135795170);
        beta = new a_2(SpecSettingsComposables.backButtonSmart, false, 1592862115);
    }
}
