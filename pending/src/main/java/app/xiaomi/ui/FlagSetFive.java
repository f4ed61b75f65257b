/*
 * Creates two static a_2 values at class load from SpecSettingsComposables.closeButton and
 * AccountDialogContent.saveButton.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetFive {
    public static final a_2 alpha;
    public static final a_2 beta;

    static {
        alpha = new a_2(SpecSettingsComposables.closeButton, false, 1585966575);
        beta = new a_2(AccountDialogContent.saveButton, false, -2106945186);
    }
}
