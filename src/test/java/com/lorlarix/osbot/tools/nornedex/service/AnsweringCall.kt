package com.lorlarix.osbot.tools.nornedex.service

import android.telecom.Call
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCall

/**
 * Test shadow of a Telecom call without Telecom's in-call adapter: answering makes the call
 * active and hanging up disconnects it, each reported to the call's callbacks.
 */
@Implements(Call::class)
class AnsweringCall : ShadowCall() {
    @Implementation
    fun answer(videoState: Int) = change(Call.STATE_ACTIVE)

    @Implementation
    fun disconnect() = change(Call.STATE_DISCONNECTED)

    private fun change(state: Int) {
        setState(state)
        triggerStateChanged(state)
    }
}
