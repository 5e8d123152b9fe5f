/*
 * Level-filtered wrapper around android.util.Log with one lazily created shared instance. Each
 * message carries a bit-flag level that decideTagLevel maps to an index into tags, held in the
 * shared tagLevel field. A message is written only when every bit of its level is enabled in
 * currentDebugMode, or when the mode is DEBUG_ALL (0).
 */
package com.jalsaria.xguardis;

import android.util.Log;

/**
 * debug class
 */
public final class DebugMessage {
    public static final int DEBUG_ALL = 0;
    public static final int DEBUG_NORMAL = 0x1;
    public static final int DEBUG_HTTP_CMD = 0x2;
    public static final int DEBUG_IO = 0x4;
    public static final int DEBUG_ACTIVITY = 0x8;
    public static final int DEBUG_EXCEPTION = 0x10;
    public static final int DEBUG_VIEW_RECT = 0x20;
    public static final int DEBUG_STREMER = 0x40;
    public static final int DEBUG_PAGER = 0x80;
    public static final int DEBUG_NOTIFICATION = 0x100;
    public static final int DEBUG_ONVIF = 0x200;
    public static final int DEBUG_NONE = 0x800;
    private static DebugMessage debugMessage;
    private final String[] tags = { "DroidGuard", "DG_NORMAL", "DG_HTTP",
    		"DG_IO", "DG_ACTIVITY", "DG_EXCEPTION", "DG_VIEW_RECT", "DG_STREAM"
    		, "DG_PAGER", "DG_NOTIFICATION", "DG_ONVIF", "RTSP"};
    private int currentDebugMode = DEBUG_NONE;
    private int tagLevel = 0;
    
    public static DebugMessage getInstance() {
        if (debugMessage == null) {
            debugMessage = new DebugMessage();
        }
        return debugMessage;
    }
    
    private DebugMessage() {
    }
    
    public void debug(String msg, int level) {
    	decideTagLevel(level);
    	if (tagLevel == DEBUG_NONE) return;
    	// With mode 0x5, a DEBUG_IO (0x4) message logs and a DEBUG_HTTP_CMD (0x2) message does
    	// not. With the default DEBUG_NONE mode only level 0 passes, since 0x800 & 0 is 0, and it
    	// logs under the first tag.
    	if ((currentDebugMode & level) == level || currentDebugMode == 0) {
    		Log.d(tags[tagLevel], msg);
    	}
    }
    
    public static void d(String msg) {
    	d(msg, DEBUG_NORMAL);
    }
    

    public static void d(String msg, int level) {
    	getInstance().debug(msg, level);
    }
    
    public static void rtsp(String msg) {
    	getInstance().debug_STREMER(msg);
    }
    
    public static void http(String msg) {
    	getInstance().debug_HTTP(msg);
    }
    
    public void debug(String msg) {
        debug(msg, DEBUG_NORMAL);
    }
    
    public void debug_HTTP(String msg) {
        debug(msg, DEBUG_HTTP_CMD);
    }

    public void debug_IO(String msg) {
        debug(msg, DEBUG_IO);
    }

    public void debug_ACTIVITY(String msg) {
        debug(msg, DEBUG_ACTIVITY);
    }

    public void debug_EXCEPTION(String msg) {
        debug(msg, DEBUG_EXCEPTION);
    }

    public void debug_VIEW_RECT(String msg) {
        debug(msg, DEBUG_VIEW_RECT);
    }

    public void debug_STREMER(String msg) {
        debug(msg, DEBUG_STREMER);
    }

    public void debug_PAGER(String msg) {
        debug(msg, DEBUG_PAGER);
    }
    
    public void debug_NOTIFICATION(String msg) {
        debug(msg, DEBUG_NOTIFICATION);
    }
    
    public void debug_ONVIF(String msg) {
        debug(msg, DEBUG_ONVIF);
    }

	/**
	 * Uses the same tag choice and filter as debug, but logs at error priority with the
	 * throwable's stack trace.
	 */
	public void error(String msg, int level, Throwable throwable) {
		decideTagLevel(level);
		if (tagLevel == DEBUG_NONE) return;
		if ((level & currentDebugMode) == level || currentDebugMode == 0) {
			Log.e(tags[tagLevel], msg, throwable);
		}
	}
	
    public void setCurrentDebugMode(int mode) {
    	currentDebugMode = mode;
    }
	
    // tag index is the bit position of the level; DEBUG_NONE marks an unknown level
    private void decideTagLevel(int level) {
    	tagLevel = 0;
    	// The shift count is the highest set bit's position plus one. 0x1 gives 1 (DG_NORMAL),
    	// 0x200 gives 10 (DG_ONVIF), 0 gives 0, and 0x3 gives 2.
    	while (level > 0) {
    		level >>= 1;
    		tagLevel ++;
    	}
    	// There are 12 tags, so DEBUG_NONE (0x800), which gives 12, is rejected here and such
    	// messages are dropped.
    	if (tagLevel >= tags.length) {
			System.out.println("tag level is " + tagLevel);
			tagLevel = DEBUG_NONE;
		}
    }
}
