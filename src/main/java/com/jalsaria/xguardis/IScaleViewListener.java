package com.jalsaria.xguardis;

/**
 * Signals the start and end of a scaling gesture.
 */
public interface IScaleViewListener {
	/**
	 * This callback is triggered when scaling starts
	 */
	void onScaleStart();
	/**
	 * This callback is triggered when scaling ends
	 */
	void onScaleEnd();
}
