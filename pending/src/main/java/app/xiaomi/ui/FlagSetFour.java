/*
 * Initialises twelve static a_2 constants in one static block. Each pairs a member of
 * SpecSettingsComposables or AccountDialogContent with false and its own fixed int. The class is
 * abstract and has no constructors or methods, so code reaches these values only through its
 * static fields.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetFour {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;
    public static final a_2 delta;
    public static final a_2 epsilon;
    public static final a_2 zeta;
    public static final a_2 eta;
    public static final a_2 theta;
    public static final a_2 iota;
    public static final a_2 kappa;
    public static final a_2 mu;
    public static final a_2 nu;

    static {
        // All twelve assignments sit in one static block, so the fields are set together when the
        // class first loads. The field names run from alpha to nu in order and skip lambda.
        alpha = new a_2(SpecSettingsComposables.specConfigTitle, false, -1136128286);
        beta = new a_2(SpecSettingsComposables.backButtonSpecFilter, false, -581200093);
        gamma = new a_2(SpecSettingsComposables.filterSettingsButton, false, 1935385460);
        delta = new a_2(SpecSettingsComposables.updateCacheTitle, false, -1357297685);
        epsilon = new a_2(SpecSettingsComposables.clearCacheIcon, false, 855118252);
        zeta = new a_2(AccountDialogContent.retryDialogButton, false, -272542570);
        eta = new a_2(SpecSettingsComposables.customLabel, false, -1331435463);
        theta = new a_2(SpecSettingsComposables.loadingSpecText, false, 1383116280);
        iota = new a_2(SpecSettingsComposables.clearingCacheText, false, -1082210618);
        kappa = new a_2(SpecSettingsComposables.roundedDivider, false, 1523717249);
        mu = new a_2(AccountDialogContent.closeButton, false, 85293522);
        nu = new a_2(SpecSettingsComposables.clearSpecTextButton, false, 932003122);
    }
}
