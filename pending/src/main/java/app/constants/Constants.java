/*
 * Holds one process-wide Cache, created once with argument 6 when the class loads.
 */
package app.constants;

import app.network.Cache;

public abstract class Constants {
    public static final Cache sharedCache = new Cache(6);
}
