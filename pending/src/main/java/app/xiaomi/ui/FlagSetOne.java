/*
 * Initialises six static a_2 constants in a static block. The first five wrap
 * SpecSettingsComposables members, cameraTitle through minSaveHint, and the sixth wraps
 * AccountDialogContent.storagePathSection. Each takes false and its own fixed int, and the class
 * has no methods.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetOne {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;
    public static final a_2 delta;
    public static final a_2 epsilon;
    public static final a_2 zeta;

    static {
        alpha = new a_2(SpecSettingsComposables.cameraTitle, false, 2008439650);
        beta = new a_2(SpecSettingsComposables.backButtonCamera, false, 1465506595);
        gamma = new a_2(SpecSettingsComposables.clarityLabel, false, -1753389658);
        delta = new a_2(SpecSettingsComposables.maxSaveCountLabel, false, -1483243341);
        epsilon = new a_2(SpecSettingsComposables.minSaveHint, false, -1896931706);
        zeta = new a_2(AccountDialogContent.storagePathSection, false, -39588220);
    }
}
