/*
 * Builds a drag shadow by running drawer on a fresh g1.b_2 scope whose draw parameters point at
 * the Canvas the system supplies. The shadow's pixel size comes from size and density, and the
 * touch point sits at its center.
 */
package app.ui.compose;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import e1.r_2;

import n2.l_2;

public final class CanvasDragShadowBuilder extends View.DragShadowBuilder {

    public final n2.c_2 density;

    public final sd.c_2 drawer;

    public final long size;

    public CanvasDragShadowBuilder(n2.c_2 density, long size, sd.c_2 drawer) {
        this.density = density;
        this.size = size;
        this.drawer = drawer;
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        g1.b_2 drawScope = new g1.b_2();
        l_2 layoutDirection = l_2.Ltr;
        Canvas emptyCanvas = e1.e_2.a;
        e1.d_2 composeCanvas = new e1.d_2();
        composeCanvas.a = canvas;
        g1.a_2 drawParams = drawScope.k;
        // The scope's density, direction, canvas and size are saved, replaced for the drawer call,
        // then put back; the direction is always Ltr.
        n2.c_2 previousDensity = drawParams.a;
        l_2 previousLayoutDirection = drawParams.b;
        r_2 previousCanvas = drawParams.c;
        long previousSize = drawParams.d;
        drawParams.a = this.density;
        drawParams.b = layoutDirection;
        drawParams.c = composeCanvas;
        drawParams.d = this.size;
        // The drawer runs between composeCanvas.d() and q() on the wrapped platform canvas.
        composeCanvas.d();
        this.drawer.invoke(drawScope);
        composeCanvas.q();
        drawParams.a = previousDensity;
        drawParams.b = previousLayoutDirection;
        drawParams.c = previousCanvas;
        drawParams.d = previousSize;
    }

    @Override
    public final void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        long size = this.size;
        outShadowSize.set(this.density.e0(d1.f_2.d(size) / this.density.a()), this.density.e0(d1.f_2.b(size) / this.density.a()));
        // Integer halving rounds down, so a 201 by 100 shadow has its touch point at (100, 50).
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
    }
}
