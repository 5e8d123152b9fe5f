/*
 * Checks, through Robolectric's ShadowLog, which DebugMessage calls reach the Android log. A
 * message is written only when its level bits match the current mode mask, under a tag chosen by
 * its level. Level zero is logged under a general tag even with the default mode. The mode lives
 * in the object from getInstance, so each test resets it afterwards.
 */
package com.jalsaria.xguardis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The debug log's levels, mode mask and tags. */
@RunWith(RobolectricTestRunner.class)
public class DebugMessageTest {
    private final DebugMessage log = DebugMessage.getInstance();

    @After
    public void restoreDefaultMode() {
        // Without this reset a mask set by one test would carry into the next, and the first test
        // relies on the default mask.
        log.setCurrentDebugMode(DebugMessage.DEBUG_NONE);
    }

    /**
     * Gives just the message texts logged under one tag, in order, so whole lists can be compared.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    @Test
    public void theModeMaskChoosesWhatIsLogged() {
        // With the default mask the normal-level message is dropped, yet the level-zero message is
        // written under the general tag.
        DebugMessage.d("hidden by default");
        log.debug("level zero", 0);
        assertEquals(List.of(), messages("DG_NORMAL"));
        assertEquals(List.of("level zero"), messages("DroidGuard"));

        // With the mask holding NORMAL and IO, single-bit messages of either level pass and HTTP
        // is dropped.
        log.setCurrentDebugMode(DebugMessage.DEBUG_NORMAL | DebugMessage.DEBUG_IO);
        DebugMessage.d("normal");
        log.debug_IO("io");
        DebugMessage.http("http");
        log.debug("both", DebugMessage.DEBUG_NORMAL | DebugMessage.DEBUG_IO);
        log.debug("normal and http", DebugMessage.DEBUG_NORMAL | DebugMessage.DEBUG_HTTP_CMD);

        // The message with both bits set goes out once, under the IO tag only. NORMAL or HTTP_CMD
        // appears under neither the normal nor the HTTP tag, although NORMAL is in the mask.
        assertEquals(List.of("normal"), messages("DG_NORMAL"));
        assertEquals(List.of("io", "both"), messages("DG_IO"));
        assertEquals(List.of(), messages("DG_HTTP"));
    }

    @Test
    public void eachLevelLogsUnderItsTag() {
        log.setCurrentDebugMode(DebugMessage.DEBUG_ALL);
        DebugMessage.http("http");
        log.debug_ACTIVITY("activity");
        log.debug_EXCEPTION("exception");
        log.debug_VIEW_RECT("rect");
        DebugMessage.rtsp("stream");
        log.debug_PAGER("pager");
        log.debug_NOTIFICATION("notification");
        log.debug_ONVIF("onvif");
        // DEBUG_NONE as a level is never written even with DEBUG_ALL, as the check after the loop
        // shows.
        log.debug("none", DebugMessage.DEBUG_NONE);

        String[] tags = {"DG_HTTP", "DG_ACTIVITY", "DG_EXCEPTION", "DG_VIEW_RECT", "DG_STREAM", "DG_PAGER", "DG_NOTIFICATION", "DG_ONVIF"};
        String[] texts = {"http", "activity", "exception", "rect", "stream", "pager", "notification", "onvif"};
        for (int i = 0; i < tags.length; i++)
            assertEquals(List.of(texts[i]), messages(tags[i]));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.equals("none")));
    }

    @Test
    public void errorsCarryTheirThrowableThroughTheSameMask() {
        Throwable cause = new IllegalStateException("boom");
        // This is logged before the mask holds DEBUG_EXCEPTION, so it is dropped: errors obey the
        // same mask as debug messages.
        log.error("dropped", DebugMessage.DEBUG_EXCEPTION, cause);
        log.setCurrentDebugMode(DebugMessage.DEBUG_EXCEPTION);
        log.error("kept", DebugMessage.DEBUG_EXCEPTION, cause);

        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("DG_EXCEPTION");
        assertEquals(1, errors.size());
        // The kept message goes out at error level and carries the very Throwable passed in.
        assertEquals(Log.ERROR, errors.get(0).type);
        assertEquals("kept", errors.get(0).msg);
        assertSame(cause, errors.get(0).throwable);
    }
}
