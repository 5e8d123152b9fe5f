/*
 * Drives ChannelViewScaleListener through real dispatchTouchEvent calls on a tile whose scale
 * listener is attached automatically once initSize gives a 1280 by 720 video. Counters record
 * clicks, long clicks, and scale starts and ends reported through the tile's listeners. The tests
 * cover pinch zoom about the fingers' midpoint and its limits, and panning only while zoomed with
 * the image still covering the view. They also cover a tap and a long press reaching the tile, and
 * an unclickable tile or a detached listener getting neither.
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Touches dispatched to the tile's ChannelView once the video size is known. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private ChannelViewWithTitle tile;
    private ChannelView view;
    private long downTime;
    private int clicks, longClicks, scaleStarts, scaleEnds;

    @Before
    public void setUp() {
        tile = Tiles.showTile(1);
        view = tile.getChannelView();
        Tiles.attachSurface(view);
        // With auto-set on, the initSize that follows attaches the scale listener, which needs the
        // video size to be known.
        tile.setAutoSetScaleListener(true);
        view.initSize(1280, 720, ChannelView.CODEC_H264);
        tile.setOnClickListener(v -> clicks++);
        // The pre-increment makes the listener return true, so the long click counts as consumed.
        tile.setOnLongClickListener(v -> ++longClicks > 0);
        tile.setOnScaleListener(new IScaleViewListener() {
            public void onScaleStart() { scaleStarts++; }
            public void onScaleEnd() { scaleEnds++; }
        });
    }

    /** Dispatches one event; xy holds each pointer's x and y. */
    private boolean touch(int action, float... xy) {
        // Every event of a gesture shares the down time taken at its ACTION_DOWN.
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(Tiles.event(downTime, action, xy));
    }

    /**
     * Pointer index 1 in the action bits marks the second finger going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on a horizontal line through y, from the given spans apart to the last span, about midX. */
    private void pinch(float midX, float y, float... spans) {
        // The first finger goes down at the left end, then the second at the right. Moves follow
        // for each span, then the second finger lifts before the first.
        touch(MotionEvent.ACTION_DOWN, midX - spans[0] / 2, y);
        touch(SECOND_DOWN, midX - spans[0] / 2, y, midX + spans[0] / 2, y);
        for (float span : spans)
            touch(MotionEvent.ACTION_MOVE, midX - span / 2, y, midX + span / 2, y);
        touch(SECOND_UP, midX - spans[spans.length - 1] / 2, y, midX + spans[spans.length - 1] / 2, y);
        touch(MotionEvent.ACTION_UP, midX - spans[spans.length - 1] / 2, y);
    }

    private void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void pinchZoomsAboutTheFingersMidpoint() {
        assertFalse(view.isScaled());
        // Spans 100 then 200 double the start scale of 1. At scale 1 the pivot is 0, so imagePoint
        // is (160, 200), and zoom gives pivot x = (160 − 2·160)/(1 − 2) = 160 and y = 200, both
        // within the view.
        pinch(160, 200, 100, 200);

        assertEquals(2f, view.getScale(), 1e-4);
        assertTrue(view.isScaled());
        // The image point under the midpoint, (160, 200), stays under it.
        assertEquals(160f, view.getImgX() + 2 * (160 - view.getImgX()), 1e-3);
        assertEquals(200f, view.getImgY() + 2 * (200 - view.getImgY()), 1e-3);
        assertEquals(1, scaleStarts);
        assertEquals(1, scaleEnds);
        assertEquals(0, clicks);
    }

    @Test
    public void zoomStaysWithinItsBounds() {
        // Spans 50 then 1000 ask for twenty times the scale, clamped to MAX_SCALE. 200 then 10
        // asks for a twentieth of it, which the test expects to clamp to MIN_SCALE.
        pinch(160, 200, 50, 1000);
        assertEquals(ChannelView.MAX_SCALE, view.getScale(), 1e-4);

        pinch(160, 200, 200, 10);
        assertEquals(ChannelView.MIN_SCALE, view.getScale(), 1e-4);
    }

    @Test
    public void dragPansWhileZoomedWithTheImageAlwaysCoveringTheView() {
        // At scale 1 pan returns early, so a drag leaves the scale and pivot untouched.
        drag(50, 50);
        assertEquals(1f, view.getScale(), 0);
        assertEquals(0f, view.getImgX(), 0);

        pinch(160, 200, 100, 200);
        // After the pinch the pivot is 160 at scale 2. A 40 px drag moves it by 40/(1 − 2) = −40
        // to 120, so the left edge pivot·(1 − scale) goes from −160 to −120.
        drag(40, 0);
        // The image follows the finger: its left edge moves from -160 to -120.
        assertEquals(-120f, view.getImgX() * (1 - view.getScale()), 1e-3);

        // A drag of 1000 drives the pivot to −1000, clamped to 0, which puts the left edge at 0. A
        // drag of −1000 drives it past the width, clamped to W, which puts the left edge at −W and
        // the right edge at W. Both keep the image covering the view.
        for (float d : new float[] {1000, -1000}) {
            drag(d, d);
            float left = view.getImgX() * (1 - view.getScale());
            float top = view.getImgY() * (1 - view.getScale());
            assertTrue(left <= 0 && left + view.getScale() * view.getViewWidth() >= view.getViewWidth());
            assertTrue(top <= 0 && top + view.getScale() * view.getViewHeight() >= view.getViewHeight());
        }
        assertEquals(0, clicks);
    }

    @Test
    public void tapClicksTheTileAndLongPressLongClicksIt() {
        // A quick down and up is a single tap, which reaches the tile's click listener through
        // ChannelView.onClick.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, clicks);
        assertEquals(0, longClicks);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Advancing the main looper past the long-press timeout fires the long press the detector
        // scheduled there, and the up that follows does not also click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, clicks);
        assertEquals(1, longClicks);
    }

    @Test
    public void anUnclickableTileGetsNeitherClick() {
        // With the tile unclickable, neither the tap nor the long press reaches its listeners.
        tile.setClickable(false);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(MotionEvent.ACTION_UP, 100, 100);

        assertEquals(0, clicks + longClicks);
    }

    @Test
    public void aDetachedListenerHandlesNoTouch() {
        tile.setAutoSetScaleListener(false);

        // With auto-set off the listener is detached, so the view no longer consumes the down
        // event.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0, clicks);
    }
}
