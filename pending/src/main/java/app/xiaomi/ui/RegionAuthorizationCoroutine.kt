/*
 * Suspend function that gets the MIoT client and passes it, together with enabled, to a
 * FeatureToggleWriter run through de.i0_2.F with de.q0_2.c; variant only chooses the writer's last
 * argument.
 */
package app.xiaomi.ui

import miot.spec.MIoTClientManager
import app.devicefilter.FeatureToggleWriter

/** Writes [enabled] through the MIoT client on the IO dispatcher; [variant] picks which setting. */
class RegionAuthorizationCoroutine(
    val enabled: Boolean,
    val variant: Int,
) : suspend (de.e0_2) -> Unit {

    override suspend fun invoke(scope: de.e0_2) {
        // Variant 0 passes 2, variant 1 passes 0 and any other value passes 1, so the number
        // handed on is never the variant itself.
        when (variant) {
            0 -> {
                val client = MIoTClientManager.getClient()
                de.i0_2.F(de.q0_2.c, FeatureToggleWriter(client, enabled, null, 2))
            }
            1 -> {
                val client = MIoTClientManager.getClient()
                de.i0_2.F(de.q0_2.c, FeatureToggleWriter(client, enabled, null, 0))
            }
            else -> {
                val client = MIoTClientManager.getClient()
                de.i0_2.F(de.q0_2.c, FeatureToggleWriter(client, enabled, null, 1))
            }
        }
    }
}
