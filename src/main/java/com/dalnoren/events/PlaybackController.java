/*
 * Abstract playback control that subclasses implement: listener registration, start and stop.
 */
package com.dalnoren.events;

public abstract class PlaybackController {
  public interface PlaybackListener {
  }

  static {
    new PlaybackListener() {

    };
  }

  public abstract void addListener(PlaybackListener listener);
  public abstract void start();
  public abstract void stop();
}
