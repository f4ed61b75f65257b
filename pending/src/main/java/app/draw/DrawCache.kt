/*
 * Holds the latest draw lambda set through onDraw and forwards density and font scale to its
 * provider, which CachedDrawNode sets to itself.
 */
package app.draw

import functions.OneArgFunction
import holder.ValueHolder
import kotlin.jvm.internal.Lambda
import unit.DensityScale

class DrawCache : DensityScale {
    var drawResult: ValueHolder? = null
    var provider: DensityProvider = EmptyDensityProvider

    override fun getFontScale(): Float {
        return provider.getDensityScale().getFontScale()
    }

    override fun getDensity(): Float {
        return provider.getDensityScale().getDensity()
    }

    /**
     * Each call replaces the previous result.
     */
    fun onDraw(block: OneArgFunction): ValueHolder {
        val result = ValueHolder(5, false)
        result.value = block as Lambda<*>
        drawResult = result
        return result
    }
}
