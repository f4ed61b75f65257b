/*
 * Creates four static a_2 constants on class load: alpha and beta from SpecSettingsComposables,
 * and gamma and delta from AccountDialogContent. Each takes false and a fixed int.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetSeven {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;
    public static final a_2 delta;

    static {
        alpha = new a_2(SpecSettingsComposables.smartAssistantTitle, false, 494155106);
        beta = new a_2(SpecSettingsComposables.backButtonSpecTitle, false, 2078272675);
        gamma = new a_2(AccountDialogContent.refreshButton, false, 441938377);
        delta = new a_2(AccountDialogContent.restartNoticeItem, false, -1337715571);
    }
}
