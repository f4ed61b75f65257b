/*
 * Fills one z1.j event, passed in as its only argument, with settings and handlers. It writes the
 * fixed keys first, then builds values from c0 calls using the captured fields. Each value is
 * stored wrapped in z1.a_2 under its own z1.i_2 key. The Boolean fields appVersion, buildNum and
 * isQuran decide which optional keys are written.
 */
package app.ui.compose2

class RequestConfigurer(
    appSettings: h2.c0_2,
    appName: h2.v_2,
    appVersion: Boolean,
    buildNum: Boolean,
    currentBuild: h2.n_2,
    isQuran: Boolean,
    imageUrl: c0.g2_2,
    isDarkMode: h2.p_2,
    coroutineScope: e0.o1_2,
    saveJob: c1.n_2,
) : (Any?) -> Unit {
    val appSettings: h2.c0_2 = appSettings
    val appName: h2.v_2 = appName
    val appVersion: Boolean = appVersion
    val buildNum: Boolean = buildNum
    val currentBuild: h2.n_2 = currentBuild
    val isQuran: Boolean = isQuran
    val imageUrl: c0.g2_2 = imageUrl
    val isDarkMode: h2.p_2 = isDarkMode
    val coroutineScope: e0.o1_2 = coroutineScope
    val saveJob: c1.n_2 = saveJob

    override fun invoke(it: Any?) {
        // Any other argument type, null included, throws ClassCastException here before anything
        // is written.
        val event = it as z1.j
        val settings = appSettings.a

        z1.q_2.x.a(event, settings)
        z1.q_2.y.a(event, b2.z_2(appName.b))

        // appVersion false adds key i and buildNum true adds key C, so one event can carry both.
        if (!appVersion) {
            event.f(z1.q_2.i, Unit)
        }
        if (buildNum) {
            event.f(z1.q_2.C, Unit)
        }

        z1.s_2.c(event, c0.f0(imageUrl, 2))

        val agentExecutor = c0.k0_2(isQuran, appVersion, imageUrl, event)
        event.f(z1.i_2.h, z1.a_2(null, agentExecutor))

        val psycheTask = c0.l0_2(isQuran, appVersion, imageUrl, event, appName)
        event.f(z1.i_2.l, z1.a_2(null, psycheTask))

        val elapsed = c0.m0_2(isDarkMode, appVersion, appName, coroutineScope, imageUrl)
        event.f(z1.i_2.g, z1.a_2(null, elapsed))

        val take = c0.b0_2(imageUrl, currentBuild)
        event.f(z1.q_2.z, h2.m_2(1))
        event.f(z1.i_2.m, z1.a_2(null, take))

        val discoverCapabilities = c0.n0_2(imageUrl, isQuran, saveJob, 0)
        event.f(z1.i_2.b, z1.a_2(null, discoverCapabilities))

        // The same c0.j0_2 call with selectors 1, 2, 3 and 0 yields the four error entries c, n, o
        // and p.
        val onError = c0.j0_2(coroutineScope, 1)
        event.f(z1.i_2.c, z1.a_2(null, onError))

        // Only offered when the selection is not collapsed.
        if (!b2.z_2.b(appName.b) && !buildNum) {
            val onBlocked = c0.j0_2(coroutineScope, 2)
            event.f(z1.i_2.n, z1.a_2(null, onBlocked))

            // Key o sits inside the outer check, so it also needs buildNum false and a
            // non-collapsed selection, while key p below needs only appVersion true and isQuran
            // false.
            if (appVersion && !isQuran) {
                val onResponseErrorFallback = c0.j0_2(coroutineScope, 3)
                event.f(z1.i_2.o, z1.a_2(null, onResponseErrorFallback))
            }
        }

        if (appVersion && !isQuran) {
            val genericApiError = c0.j0_2(coroutineScope, 0)
            event.f(z1.i_2.p, z1.a_2(null, genericApiError))
        }
    }
}
