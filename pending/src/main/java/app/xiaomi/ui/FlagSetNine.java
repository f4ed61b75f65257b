/*
 * Sets seven static a_2 constants once at class initialisation. Alpha, beta, gamma and epsilon
 * come from SpecSettingsComposables, and delta, zeta and eta come from AccountDialogContent. Each
 * is paired with false and a fixed int.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetNine {
    public static final a_2 alpha;
    public static final a_2 beta;
    public static final a_2 gamma;
    public static final a_2 delta;
    public static final a_2 epsilon;
    public static final a_2 zeta;
    public static final a_2 eta;

    static {
        alpha = new a_2(SpecSettingsComposables.miAuthorizationTitle, false, -610341481);
        beta = new a_2(SpecSettingsComposables.backButtonMiAuth, false, -1861883880);
        gamma = new a_2(SpecSettingsComposables.authSpecConfigLambda, false, -2097294446);
        delta = new a_2(AccountDialogContent.logoutButton, false, -679672204);
        epsilon = new a_2(SpecSettingsComposables.accountCircleIcon, false, 2338011);
        zeta = new a_2(AccountDialogContent.useAccountButton, false, -267213584);
        eta = new a_2(AccountDialogContent.otherAccountLoginButton, false, -465462531);
    }
}
