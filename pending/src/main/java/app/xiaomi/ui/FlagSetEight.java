/*
 * Builds three shared a_2 constants once, when the class is first initialised. Each is made from a
 * member of AccountDialogContent or SpecSettingsComposables, false and a fixed int.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetEight {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;

    static {
        alpha = new a_2(AccountDialogContent.confirmButton, false, -1119478902);
        beta = new a_2(AccountDialogContent.cancelButton, false, 284390284);
        gamma = new a_2(SpecSettingsComposables.specFilterTitle, false, 2137144337);
    }
}
