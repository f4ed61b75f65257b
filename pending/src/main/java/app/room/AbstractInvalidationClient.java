/*
 * Abstract g_2 implementation whose subclasses all share one static ObjectFactory, built with
 * argument 7.
 */
package app.room;

import app.util2.ObjectFactory;
import jd.g_2;

public abstract class AbstractInvalidationClient implements g_2 {
    public static final ObjectFactory defaultExecutor = new ObjectFactory(7);
}
