package com.dalnoren.panorama;

import com.dalnoren.events.PlaybackController;

/**
 * Playback listener that holds a runnable handed to it when it is built.
 */
public final class RunnableCallback implements PlaybackController.PlaybackListener {

	/**
	 * The runnable wrapped by this listener.
	 */
	private final Runnable runnable;

	/**
	 * @param runnable runnable wrapped by this listener
	 */
	public RunnableCallback(final Runnable runnable) {
		this.runnable = runnable;
	}

}
