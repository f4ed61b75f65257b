/*
 * Draw node that runs its onDraw lambda with the draw scope; onDraw must be set before drawing.
 */
package app.draw

import functions.OneArgFunction
import kotlin.jvm.internal.Lambda
import modifier.ModifierNode
import nodes.DrawNode
import nodes.LayoutDrawScope

class DrawLambdaNode : ModifierNode(), DrawNode {
    var onDraw: Lambda<*>? = null

    override fun draw(scope: LayoutDrawScope) {
        (onDraw as OneArgFunction).invoke(scope)
    }
}
