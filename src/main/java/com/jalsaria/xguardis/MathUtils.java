/*
 * Plane geometry for multi-touch handling: distances and midpoints, including between a
 * MotionEvent's first two pointers, rotation of a point about a pivot, and the direction angle
 * between two points.
 */
package com.jalsaria.xguardis;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {
	/**
	 * Reads pointer indexes 0 and 1, so the event needs at least two pointers.
	 */
	public static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	public static float distance(PointF p1, PointF p2) {
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float) Math.sqrt(x * x + y * y);
	}
	public static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}
	public static void midpoint(MotionEvent event, PointF point) {
		midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), point);
	}
	public static void midpoint(float x1, float y1, float x2, float y2, PointF point) {
		point.x = (x1 + x2) / 2;
		point.y = (y1 + y2) / 2;
	}
	
	/**
	 * Rotates point in place by angle radians about pivot; it needs an instance. (1,0) about (0,0)
	 * by π/2 gives about (0,1).
	 */
	public void rotate(PointF point, PointF pivot, float angle) {
		float px = point.x;
		float py = point.y;
		float ppx = pivot.x;
		float ppy = pivot.y;
		
		point.x = (float) ((px - ppx) * Math.cos(angle) - (py - ppy) * Math.sin(angle) + ppx);
		point.y = (float) ((px - ppx) * Math.sin(angle) + (py - ppy) * Math.cos(angle) + ppy);
	}
	
	public static float angle(PointF p1, PointF p2) {
		return angle(p1.x, p1.y, p2.x, p2.y);
	}
	/**
	 * Returns radians from -π to π; (0,0) to (0,1) gives π/2.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.atan2(y2 - y1, x2 - x1);
	}

}
