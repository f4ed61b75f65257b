/*
 * Holds two static a_2 constants created at class load from
 * SpecSettingsComposables.countryRegionLabel and backButtonRegion.
 */
package app.xiaomi.ui;

import u0.a_2;

public abstract class FlagSetTwo {
    public static final a_2 alpha;
    public static final a_2 beta;

    static {
        alpha = new a_2(SpecSettingsComposables.countryRegionLabel, false, -2000904246);
        beta = new a_2(SpecSettingsComposables.backButtonRegion, false, 226440011);
    }
}
