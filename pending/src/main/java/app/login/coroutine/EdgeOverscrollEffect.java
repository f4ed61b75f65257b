/*
 * Moves a value held in offsetState within zero to maxOffset. J takes a negative amount read from
 * available only while the value is above zero, and k0 takes a positive amount only while it is
 * below maxOffset. Each caps the step at the room left, clamps and stores the sum, and returns the
 * step taken, or d1.c_2.b when it takes nothing.
 */
package app.login.coroutine;

import app.task.coroutine.y0_2;

public final class EdgeOverscrollEffect implements n1.a_2 {
    public final y0_2 offsetState;
    public final float maxOffset;

    public EdgeOverscrollEffect(y0_2 offsetState, float maxOffset) {
        this.offsetState = offsetState;
        this.maxOffset = maxOffset;
    }

    // Consumes upward scroll while the offset can still shrink toward zero.
    @Override
    public final long J(int source, long available) {
        if (d1.c_2.e(available) < 0.0f && offsetState.d() > 0.0f) {
            float f = d1.c_2.e(available);
            float minDelta = -offsetState.d();
            // With a current value of 10 and an amount of -25, minDelta is -10, so deltaY is -10
            // and the stored value becomes 0.
            float deltaY = f < minDelta ? minDelta : f;
            offsetState.g(e5.f_2.h(offsetState.d() + deltaY, 0.0f, maxOffset));
            return u9.a_2.d(0.0f, deltaY);
        }
        return d1.c_2.b;
    }

    // Consumes leftover downward scroll while the offset can still grow toward maxOffset.
    @Override
    public final long k0(long consumed, long available, int source) {
        if (d1.c_2.e(available) > 0.0f && offsetState.d() < maxOffset) {
            float f = d1.c_2.e(available);
            float range = maxOffset - offsetState.d();
            // With maxOffset 100, a current value of 90 and an amount of 25, range is 10, so only
            // 10 is taken.
            float deltaY = f > range ? range : f;
            offsetState.g(e5.f_2.h(offsetState.d() + deltaY, 0.0f, maxOffset));
            return u9.a_2.d(0.0f, deltaY);
        }
        return d1.c_2.b;
    }
}
