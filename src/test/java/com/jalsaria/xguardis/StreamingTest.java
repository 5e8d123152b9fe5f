/*
 * Runs RTSPClient against a streamer that prints each call to System.err, with run() on a worker
 * thread while the test thread drives the main looper. Every test sets up a tile for channel index
 * 2 with an AudioPlayer and id 7. It then asserts on the printed lines and on the tile's views:
 * the spinner while connecting, video once hasVideo turns true, and the default image after stop.
 * Teardown stops the client, joins the worker and restores System.err, so a failed test leaves no
 * running stream or redirected output behind.
 */
package com.jalsaria.xguardis;

import static com.jalsaria.xguardis.Tiles.await;
import static com.jalsaria.xguardis.Tiles.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Streaming through the stand-in streamer, run() on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private ChannelViewWithTitle tile;
    private ChannelView view;
    private AudioPlayer audio;
    private RTSPClient client;
    private Thread worker;

    @Before
    public void setUp() {
        // Capture starts before the tile is made, because the surface test reads lines printed
        // during attachSurface in this setup.
        Tiles.capture();
        tile = Tiles.showTile(2);
        view = tile.getChannelView();
        audio = new AudioPlayer();
        client = new RTSPClient();
        client.setView(tile, audio, 7);
        Tiles.attachSurface(view);
    }

    @After
    public void tearDown() throws InterruptedException {
        // stop(true) ends the stream so run() returns; the join is bounded at five seconds.
        client.stop(true);
        if (worker != null)
            worker.join(5000);
        Tiles.release();
    }

    /**
     * The request is handed over before run() starts on its own thread; the worker is kept so
     * teardown can join it.
     */
    private void start(RTSPConnectionRequest request) {
        client.initWithInfo(request);
        worker = new Thread(client::run);
        worker.start();
    }

    /**
     * Waits up to five seconds for video, then drains the main looper so work posted to it, such
     * as visibility changes, is done before asserting.
     */
    private void play(RTSPConnectionRequest request) throws InterruptedException {
        start(request);
        await(view::hasVideo);
        Tiles.idle();
    }

    /**
     * A live request whose printed lines show stype=M, cloud 1 and the cookie.
     */
    private static RTSPConnectionRequest live(int channel) {
        return new RTSPConnectionRequest("127.0.0.1", "admin", "secret", channel, true, true, 554, true, "cookie-1");
    }

    /**
     * The spinner is the third child of the tile's second child, so this lookup depends on the
     * tile's layout.
     */
    private View spinner() {
        return ((ViewGroup) tile.getChildAt(1)).getChildAt(2);
    }

    @Test
    public void liveChannelShowsSpinnerThenVideo() throws InterruptedException {
        client.initWithInfo(live(2));
        // The spinner shows as soon as a request is set, before run() starts.
        assertEquals(View.VISIBLE, spinner().getVisibility());

        worker = new Thread(client::run);
        worker.start();
        await(view::hasVideo);
        Tiles.idle();

        // create carries the URL, built from host, port, channel and stream type, plus the
        // account, cloud flag and cookie; connect carries the playback flag and whether a surface
        // is set.
        assertTrue(printed().contains("create rtsp://127.0.0.1:554/live?ch=2&stype=M account admin password secret cloud 1 cookie cookie-1"));
        assertTrue(printed().contains("connect rtsp://127.0.0.1:554/live?ch=2&stype=M playback 0 surface set"));
        assertEquals(View.GONE, spinner().getVisibility());
        assertEquals(View.GONE, tile.getImageView().getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void playbackOfSubStreamCarriesItsKey() throws InterruptedException {
        // A sub-stream playback request on another port: the path becomes playback with stype=D,
        // the key is appended as pbkey, and a null cookie prints as (none).
        play(new RTSPConnectionRequest("127.0.0.1", "viewer", "pw", 3, false, false, 8554, "20261201-1200", false, null));

        assertTrue(printed().contains("create rtsp://127.0.0.1:8554/playback?ch=3&stype=D&pbkey=20261201-1200 account viewer password pw cloud 0 cookie (none)"));
        assertTrue(printed().contains("playback 1"));
    }

    @Test
    public void anotherRequestStopsTheCurrentAndRunEndsWithTheLast() throws InterruptedException {
        play(live(1));
        RTSPConnectionRequest next = live(4);
        // Setting a key on a live request still leads to a live URL, as the wait below matches.
        next.setPbKey("ignored for live");
        // A new request while streaming makes the client end channel 1 before it creates channel
        // 4, and run() keeps going on the same worker.
        client.initWithInfo(next);
        await(() -> printed().contains("connect rtsp://127.0.0.1:554/live?ch=4"));

        String log = printed();
        assertTrue(log.indexOf("connection to rtsp://127.0.0.1:554/live?ch=1&stype=M ended")
                < log.indexOf("create rtsp://127.0.0.1:554/live?ch=4&stype=M "));
        assertTrue(worker.isAlive());
        // stop(false) is enough to end run() after the switch.
        client.stop(false);
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void stopEndsTheStreamAndShowsTheDefaultImage() throws InterruptedException {
        play(live(2));
        // After stop(true) run() returns, the tile stops playing, the spinner hides, the default
        // image shows again and getinitstatus reads false.
        client.stop(true);
        worker.join(5000);

        assertFalse(worker.isAlive());
        assertFalse(tile.isPlaying());
        assertEquals(View.GONE, spinner().getVisibility());
        assertEquals(View.VISIBLE, tile.getImageView().getVisibility());
        assertFalse(client.getinitstatus());
    }

    @Test
    public void stopBeforeAnyConnectionOnlyClearsLoading() {
        // Stopping before run() has connected prints a stop with no client and audio 0, and the
        // tile falls back to its image.
        client.initWithInfo(live(2));
        client.stop(false);

        assertTrue(printed().contains("stop without a client audio 0"));
        assertFalse(tile.isPlaying());
        assertEquals(View.VISIBLE, tile.getImageView().getVisibility());
    }

    @Test
    public void pauseAndResumeStopAndRestartThePreview() throws InterruptedException {
        play(live(2));
        // pause stops the preview, which is the last line printed; resume turns it back on with
        // keepstate 0.
        client.pause();
        assertTrue(view.isPause());
        assertTrue(printed().endsWith("preview off\n"));

        client.resume();
        assertFalse(view.isPause());
        assertTrue(printed().endsWith("preview on keepstate 0\n"));
    }

    @Test
    public void surfaceReachesTheClientAndIsTakenBackWhenDestroyed() {
        // attachSurface in setUp already gave the surface to the client, which turned the preview
        // on; the view's background is a white bitmap of the view's width.
        assertTrue(printed().contains("preview surface set\nstreamer: preview on"));
        Bitmap background = view.getCurImg();
        assertEquals(view.getWidth(), background.getWidth());
        assertEquals(Color.WHITE, background.getPixel(5, 5));

        // Destroying the texture clears the view's surface and makes the client turn the preview
        // off before clearing its surface, in that order.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(view.getSurfaceTexture());

        assertNull(view.getSurface());
        assertTrue(printed().contains("preview off\nstreamer: preview surface cleared\n"));
    }

    @Test
    public void theStreamersAudioBlockIsPlayedAndStopPausesIt() throws Exception {
        // The player's AudioTrack is private, so reflection reads the field named track to watch
        // its play state.
        Field field = AudioPlayer.class.getDeclaredField("track");
        field.setAccessible(true);
        AudioTrack track = (AudioTrack) field.get(audio);
        play(live(2));
        await(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);

        // The block read back with a size of 800 starts at -8000 and holds 8000 at index 10.
        short[] block = audio.getDataInShort(800);
        assertEquals(-8000, block[0]);
        assertEquals(8000, block[10]);

        client.stop(true);
        // stop(true) pauses the track rather than stopping it.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
    }

    @Test
    public void frameTimeReachesTheTimeCallback() throws InterruptedException {
        List<long[]> times = new ArrayList<>();
        // The callback records the id it receives and the frame time. The id is the tile's index,
        // 2, not the client's 7, and the time in milliseconds must fall between the start of the
        // test and now.
        view.setTimeChangedCallback((id, time) -> times.add(new long[] {id, time}));
        long before = System.currentTimeMillis();
        play(live(2));
        await(() -> !times.isEmpty());

        assertEquals(2, times.get(0)[0]);
        assertTrue(times.get(0)[1] >= before && times.get(0)[1] <= System.currentTimeMillis());
    }

    @Test
    public void firstFrameIsReportedOnce() throws InterruptedException {
        List<Integer> firstFrames = new ArrayList<>();
        tile.setFirstFrameCallback((index, bmp) -> firstFrames.add(index));
        play(live(2));
        // A second initSize after video has started reports no further first frame, and the tile
        // still shows no still image.
        view.initSize(1280, 720, ChannelView.CODEC_H264);

        assertEquals(List.of(2), firstFrames);
        assertNull(tile.getCurImag());
    }
}
