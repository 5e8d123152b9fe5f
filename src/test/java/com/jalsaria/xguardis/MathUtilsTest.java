/*
 * Checks MathUtils geometry on known points. The 3-4-5 triangle from (1, 2) to (4, 6) gives a
 * distance of 5 and a midpoint of (2.5, 4), for an event and for two points alike. Angles follow
 * screen axes, where y grows downward, so a quarter turn takes (2, 1) about (1, 1) to (1, 2).
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The touch listener's geometry. */
@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {
    @Test
    public void distanceAndMidpointOfTwoFingers() {
        MotionEvent event = Tiles.event(0, MotionEvent.ACTION_MOVE, 1, 2, 4, 6);
        PointF mid = new PointF();
        MathUtils.midpoint(event, mid);

        assertEquals(5f, MathUtils.distance(event), 1e-6);
        assertEquals(5f, MathUtils.distance(new PointF(1, 2), new PointF(4, 6)), 1e-6);
        assertEquals(2.5f, mid.x, 1e-6);
        assertEquals(4f, mid.y, 1e-6);
    }

    @Test
    public void angleAndRotationTurnClockwiseOnScreen() {
        // Straight down the screen is +π/2 and straight up is −π/2, which is why the turn below
        // goes clockwise on screen.
        assertEquals(Math.PI / 2, MathUtils.angle(new PointF(0, 0), new PointF(0, 3)), 1e-6);
        assertEquals(-Math.PI / 2, MathUtils.angle(0, 0, 0, -3), 1e-6);

        PointF point = new PointF(2, 1);
        new MathUtils().rotate(point, new PointF(1, 1), (float) (Math.PI / 2));
        assertEquals(1f, point.x, 1e-6);
        assertEquals(2f, point.y, 1e-6);
    }
}
