/*
 * Exercises ChannelView.saveSnapShot and the tile's current image under Robolectric. A snapshot
 * needs a known video size. With mounted storage it is a JPEG of the video size in DCIM/Camera
 * that is handed to the media scanner; with read-only storage it is written to the app's private
 * files; a blocked folder gives SNAPSHOT_FAIL. The tile shows a gray loading bitmap while
 * connecting, its default image after stop, and no still image once video runs.
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Snapshots of a channel and the current image of a tile. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private ChannelViewWithTitle tile;
    private ChannelView view;

    @Before
    public void setUp() {
        // Each test gets a fresh tile at index 5 with its surface attached by hand, as the
        // framework would on a device.
        tile = Tiles.showTile(5);
        view = tile.getChannelView();
        Tiles.attachSurface(view);
    }

    /**
     * Reads only the JPEG header: with inJustDecodeBounds set, decodeByteArray fills in the
     * options' mime type and size without returning pixels.
     */
    private static BitmapFactory.Options jpegBounds(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }

    @Test
    public void snapshotGoesToTheCameraFolderOfMountedStorage() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Before initSize no video size is known, so nothing is saved and no file appears, as the
        // last assertion checks.
        assertEquals(ChannelView.SNAPSHOT_NO_IMAGE, view.saveSnapShot("before"));

        // 640 by 360 is the size the saved JPEG must report.
        view.initSize(640, 360, ChannelView.CODEC_H264);
        assertEquals(ChannelView.SNAPSHOT_SUCCESS, view.saveSnapShot("shot"));

        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
        BitmapFactory.Options bounds = jpegBounds(file);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(640, bounds.outWidth);
        assertEquals(360, bounds.outHeight);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/before.jpg").exists());
    }

    @Test
    public void withoutExternalStorageTheSnapshotIsAPrivateFile() throws IOException {
        // Read-only storage can't take the file, so it goes to the app's own file area under the
        // bare name, with no .jpg suffix.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        view.initSize(640, 360, ChannelView.CODEC_H264);

        assertEquals(ChannelView.SNAPSHOT_SUCCESS, view.saveSnapShot("private"));
        assertEquals(640, jpegBounds(view.getContext().getFileStreamPath("private")).outWidth);
    }

    @Test
    public void aSnapshotThatCannotBeWrittenFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named DCIM stops the Camera folder from being made under it, so the write
        // fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile());
        view.initSize(640, 360, ChannelView.CODEC_H264);

        assertEquals(ChannelView.SNAPSHOT_FAIL, view.saveSnapShot("blocked"));
    }

    @Test
    public void currentImageFollowsLoadingIdleAndVideo() {
        Bitmap defaultImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.setDefaultImage(defaultImage);
        RTSPClient client = new RTSPClient();
        client.setView(tile, null, 1);

        client.initWithInfo(new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 5, true, true, 554, false, null));
        // While connecting without video, the tile shows a gray bitmap of its own size.
        Bitmap loading = tile.getCurImag();
        assertEquals(tile.getWidth(), loading.getWidth());
        assertEquals(tile.getHeight(), loading.getHeight());
        assertEquals(Color.GRAY, loading.getPixel(1, 1));

        // Stopping brings back the exact default bitmap given to the tile.
        client.stop(false);
        assertSame(defaultImage, tile.getCurImag());

        client.initWithInfo(new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 5, true, true, 554, false, null));
        view.initSize(640, 360, ChannelView.CODEC_H264);
        // Draining the main looper lets the new video size reach the tile, after which it shows no
        // still image.
        Tiles.idle();
        assertNull(tile.getCurImag());
    }
}
