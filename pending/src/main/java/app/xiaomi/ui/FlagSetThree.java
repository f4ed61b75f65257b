/*
 * Builds four static a_2 constants once, each with false and a fixed int. Three come from
 * SpecSettingsComposables members and gamma comes from AccountDialogContent.retryButton.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetThree {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;
    public static final a_2 delta;

    static {
        alpha = new a_2(SpecSettingsComposables.deviceFilterTitle, false, 394992770);
        beta = new a_2(SpecSettingsComposables.backButtonDevice, false, -147940285);
        gamma = new a_2(AccountDialogContent.retryButton, false, -1128110026);
        delta = new a_2(SpecSettingsComposables.clearSpecButton, false, -736134975);
    }
}
