package app.ui.compose2

/** Runs the observer's drag detection in the given pointer scope. */
internal suspend fun settingsDataStore0(
    coroutineScope: o1.f0,
    appSettings: c0.l1_2,
) {
    c0.d1_2.n(coroutineScope, appSettings)
}

/** Runs the observer's gesture handler in the given pointer scope. */
internal suspend fun settingsDataStore1(
    coroutineScope: o1.f0,
    appSettings: c0.l1_2,
) {
    u.l0_2.g(coroutineScope, c0.i1_2(appSettings, null))
}

/** Wires the observer's callbacks into a gesture detector in the given pointer scope. */
internal suspend fun settingsDataStore2(
    coroutineScope: o1.f0,
    appSettings: c0.l1_2,
) {
    val providerId = c0.g1_2(appSettings, 0)
    val cancelHandler = c0.h1_2(appSettings, 0)
    val endHandler = c0.h1_2(appSettings, 1)
    val moveHandler = be.v_2(3, appSettings)
    u.c0_2.a
    // The detector takes provider, move, end, cancel in that order. End is h1_2 index 1 and cancel
    // index 0.
    u.l0_2.g(
        coroutineScope,
        u.a0_2(providerId, moveHandler, endHandler, cancelHandler, null),
    )
}
