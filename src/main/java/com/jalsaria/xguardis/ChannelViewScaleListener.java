package com.jalsaria.xguardis;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles a ChannelView's touches once its video size is known: two fingers zoom between the
 * minimum and maximum scale about their midpoint, one finger pans while zoomed, a tap reaches
 * ChannelView.onClick and a long press ChannelView.onLongClick. After setStopEvent it does nothing.
 *
 * ChannelView scales about a pivot (x, y): a point p of the view shows at pivot + scale * (p - pivot).
 * With a scale of at least 1 the image covers the view exactly when the pivot lies inside the view,
 * so every pivot is kept within 0..viewWidth and 0..viewHeight.
 */
public class ChannelViewScaleListener implements View.OnTouchListener {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final ChannelView view;
	private final int viewWidth;
	private final int viewHeight;
	private float minScale = ChannelView.MIN_SCALE;
	private float maxScale = ChannelView.MAX_SCALE;
	private boolean stopped = false;
	private int mode = NONE;

	private final PointF last = new PointF();
	private final PointF mid = new PointF();
	private final PointF imagePoint = new PointF();
	private float startDistance;
	private float startScale;
	private final GestureDetector gestureDetector;

	public ChannelViewScaleListener(ChannelView view, int viewWidth, int viewHeight) {
		this.view = view;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// The listener may be made on the streamer's thread, so taps are timed on the main looper.
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				ChannelViewScaleListener.this.view.onClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// A long press may still be pending when the listener is stopped.
				if (!stopped)
					ChannelViewScaleListener.this.view.onLongClick();
			}
		}, new Handler(Looper.getMainLooper()));
	}

	public void setMinScale(float scale) {
		minScale = scale;
	}

	public void setMaxScale(float scale) {
		maxScale = scale;
	}

	public void setStopEvent() {
		stopped = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (stopped)
			return false;
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					startDistance = MathUtils.distance(event);
					if (startDistance > 0) {
						startScale = view.getScale();
						MathUtils.midpoint(event, mid);
						// The image point under the fingers' midpoint stays under it while zooming.
						imagePoint.set(toImage(mid.x, view.getImgX()), toImage(mid.y, view.getImgY()));
						mode = ZOOM;
						view.onScaleStart();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM && event.getPointerCount() >= 2) {
					zoom(event);
				}
				else if (mode == DRAG) {
					pan(event.getX() - last.x, event.getY() - last.y);
					last.set(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (mode == ZOOM) {
					view.onScaleEnd();
					// The finger that stays down goes on panning from where it is.
					int stays = event.getActionIndex() == 0 ? 1 : 0;
					last.set(event.getX(stays), event.getY(stays));
					mode = DRAG;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
		}
		return true;
	}

	private void zoom(MotionEvent event) {
		float scale = startScale * MathUtils.distance(event) / startDistance;
		scale = Math.max(minScale, Math.min(maxScale, scale));
		MathUtils.midpoint(event, mid);
		if (scale == 1.0f) {
			view.setScale(1.0f, 0, 0);
			return;
		}
		// Offset that puts imagePoint under mid, expressed as a pivot: offset = pivot * (1 - scale).
		float x = (mid.x - scale * imagePoint.x) / (1 - scale);
		float y = (mid.y - scale * imagePoint.y) / (1 - scale);
		view.setScale(scale, clamp(x, viewWidth), clamp(y, viewHeight));
	}

	private void pan(float dx, float dy) {
		float scale = view.getScale();
		if (scale <= 1.0f)
			return;
		// Moving the image by d moves the pivot by d / (1 - scale).
		view.setScale(clamp(view.getImgX() + dx / (1 - scale), viewWidth),
				clamp(view.getImgY() + dy / (1 - scale), viewHeight));
	}

	/** The point of the unscaled view that shows at screen coordinate s with the view's pivot. */
	private float toImage(float s, float pivot) {
		float scale = view.getScale();
		return (s - pivot * (1 - scale)) / scale;
	}

	private static float clamp(float value, int size) {
		return Math.max(0, Math.min(size, value));
	}
}
