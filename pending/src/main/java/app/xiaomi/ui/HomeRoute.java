/*
 * A NavRoute at index 0 whose route is built by GeneralUtils.concatStrings from "home_" and the
 * selection's homeId. The selection is kept as config.
 */
package app.xiaomi.ui;

import app.log.GeneralUtils;

public final class HomeRoute extends NavRoute {
    public final HomeSelectionState config;

    public HomeRoute(HomeSelectionState homeSelectionState) {
        super(GeneralUtils.concatStrings("home_", homeSelectionState.homeId), 0);
        this.config = homeSelectionState;
    }
}
