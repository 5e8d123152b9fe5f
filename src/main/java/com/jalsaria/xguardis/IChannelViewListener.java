package com.jalsaria.xguardis;

import android.graphics.Bitmap;

/**
 * Fired once a channel view decodes its first frame after loading starts.
 */
public interface IChannelViewListener {
	/**
	 * this method is called when the first frame of a channel view is received
	 * @param index - the index of channelView 
	 * @param bmp - the first frame
	 */
	void onGetFirstImage(int index, Bitmap bmp);
}
