/*
 * Reports MediaTek by the MIUI reflective flag when it can be reached, otherwise by a
 * case-insensitive "mt" in HARDWARE or BOARD, so "mt6789" gives true.
 */
package app.valmelia

import android.os.Build

/** MIUI `FeatureParser#is_mediatek` 反射查询；反射失败时按 HARDWARE/BOARD 中的 mt 字样兜底识别联发科芯片 */
object MediaTekDetector : () -> Boolean {
    override fun invoke(): Boolean = try {
        val cls = Class.forName("miui.util.FeatureParser")
        cls.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, "is_mediatek", false) as? Boolean ?: false
    } catch (e: Exception) {
        Build.HARDWARE.contains("mt", true) ||
            Build.BOARD.contains("mt", true)
    }
}
