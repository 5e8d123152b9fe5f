package com.jalsaria.xguardis;

import android.view.View;

/**
 * Forwards taps and long presses from ChannelView to its owner.
 */
public interface IClickViewListener {
	/**
	 * The callback of single tapping on channelView
	 * @param view this is the view object which is clicked
	 */
	void onClick(View view);
	/**
	 * The callback of long press on channelView
	 * @param view this is the view object which is clicked
	 */
	void onLongClick(View view);
}
