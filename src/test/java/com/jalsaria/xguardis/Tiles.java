/*
 * Test helpers for the xguardis tests: a titled tile made in a fresh Robolectric Activity, a
 * surface attached by hand, touch events built from coordinates, draining the main looper, and
 * polling a condition for up to five seconds. capture tees System.err into a buffer that printed
 * reads, and release restores the saved stream. await builds its failure message from that buffer
 * on every poll, so capture must run before it.
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/** Test helper: a titled tile laid out in an Activity, its surface, and what the stand-ins print. */
final class Tiles {
    private static ByteArrayOutputStream printed;
    private static PrintStream stderr;

    static ChannelViewWithTitle showTile(int index) {
        // The native library setup runs before any ChannelView is made.
        ChannelView.initLibraryAndNativeClass();
        // setup() takes the Activity through to resumed, so the tile can be laid out once it is
        // set as content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelViewWithTitle tile = new ChannelViewWithTitle(activity);
        tile.setTitleText("CH" + index);
        tile.createChannelView(index);
        activity.setContentView(tile);
        // Draining the looper lets layout run, so the views have sizes before a surface is
        // attached.
        idle();
        return tile;
    }

    /** Does the framework's part: Robolectric makes no SurfaceTexture for a TextureView. */
    static void attachSurface(ChannelView view) {
        // The listener's available and size-changed callbacks are then called by hand with the
        // laid-out size, in the order the framework would use.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, view.getWidth(), view.getHeight());
    }

    /** A touch-screen event at the current time; xy holds each pointer's x and y. */
    static MotionEvent event(long downTime, int action, float... xy) {
        // Pointer i gets id i and the coordinates xy[2i], xy[2i+1]; integer division drops an odd
        // trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The down time comes from the caller so all events of one gesture share it, while the
        // event time is the current uptime.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails after five seconds, showing everything printed so far.
            assertTrue("timed out; printed:\n" + printed(), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Copies System.err, where the stand-ins print a line a call, from now on. */
    static void capture() {
        stderr = System.err;
        printed = new ByteArrayOutputStream();
        // Only println is echoed to the saved stream; other writes reach just the buffer, and
        // autoflush is on.
        System.setErr(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                super.println(line);
                stderr.println(line);
            }
        });
    }

    static void release() {
        System.setErr(stderr);
    }

    static String printed() {
        return printed.toString();
    }
}
