/*
 * Caches a draw lambda built by onBuildDrawCache and replays it on every draw until observed state
 * or the measure result changes, which clears the cache and requests a redraw. Its DrawCache takes
 * density from this node and receives the lambda through onDraw.
 */
package app.draw

import functions.OneArgFunction
import geometryutil.PackedGeometry
import holder.ValueHolder
import kotlin.jvm.internal.Lambda
import modifier.ModifierNode
import nodes.DrawNode
import nodes.LayoutDrawScope
import nodes.NodeHelpers
import nodes.ObserverNode
import unit.DensityScale
import unit.Direction

/**
 * Draw node that builds its draw result lazily on the first draw after
 * each invalidation.
 */
class CachedDrawNode(
    val drawCache: DrawCache,
    var onBuildDrawCache: OneArgFunction
) : ModifierNode(), ObserverNode, DensityProvider, DrawNode {
    /**
     * False until a build succeeds; invalidateDrawCache sets it back to false.
     */
    var cacheValid = false

    init {
        drawCache.provider = this
    }

    fun invalidateDrawCache() {
        cacheValid = false
        drawCache.drawResult = null
        NodeHelpers.invalidateDraw(this)
    }

    override fun onObservedReadsChanged() {
        invalidateDrawCache()
    }

    override fun getDensityScale(): DensityScale {
        return NodeHelpers.requireLayoutNode(this).density
    }

    override fun onMeasureResultChanged() {
        invalidateDrawCache()
    }

    override fun draw(scope: LayoutDrawScope) {
        val valid = cacheValid
        val cache = drawCache
        if (!valid) {
            cache.drawResult = null
            // Reads made while building are observed, so onObservedReadsChanged can drop the
            // cache.
            NodeHelpers.observeReads(this, ActionLambda(0, this, cache))
            // The build block must call DrawCache.onDraw, otherwise this throws and the flag stays
            // false.
            if (cache.drawResult == null) {
                throw IllegalStateException("DrawResult not defined, did you forget to call onDraw?")
            }
            cacheValid = true
        }
        // Later draws reuse the stored lambda without rebuilding.
        val result: ValueHolder? = cache.drawResult
        (result!!.value as Lambda<*> as OneArgFunction).invoke(scope)
    }

    override fun getSize(): Long {
        return PackedGeometry.toSize(NodeHelpers.requireCoordinator(this, 128).measuredSize)
    }

    override fun getLayoutDirection(): Direction {
        return NodeHelpers.requireLayoutNode(this).layoutDirection
    }
}
