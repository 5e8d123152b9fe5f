/*
 * Checks the equality rules of two value types. ViewInfo.Equal compares two infos field by field.
 * RTSPConnectionRequest equality and hash code ignore the playback key but still tell apart a
 * different channel or a null last argument.
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Channel data. */
public class ChannelDataTest {
    @Test
    public void viewInfosAreEqualWhenEveryFieldHasTheSameValue() {
        ViewInfo info = new ViewInfo(1000L, 2, 0, "Gate", "127.0.0.1", 554);

        // new String gives objects distinct from the literals, so this holds only when Equal
        // compares string contents rather than references.
        assertTrue(info.Equal(info, new ViewInfo(Long.valueOf(1000), 2, 0, new String("Gate"), new String("127.0.0.1"), 554)));
        assertFalse(info.Equal(info, new ViewInfo(9L, 2, 1, "Yard", "127.0.0.2", 8554)));
    }

    @Test
    public void requestsAreEqualWhateverTheirPlaybackKey() {
        RTSPConnectionRequest request = new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 2, true, false, 554, "key-1", true, "c");
        RTSPConnectionRequest otherKey = new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 2, true, false, 554, "key-2", true, "c");

        assertEquals(request, otherKey);
        assertEquals(request.hashCode(), otherKey.hashCode());
        assertNotEquals(request, new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 3, true, false, 554, "key-1", true, "c"));
        // Changing only the last argument to null makes a different request, so equals must take a
        // null in that field without throwing.
        assertNotEquals(request, new RTSPConnectionRequest("127.0.0.1", "admin", "pw", 2, true, false, 554, "key-1", true, null));
    }
}
