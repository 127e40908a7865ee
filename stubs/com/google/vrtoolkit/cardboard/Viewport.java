package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's viewport, which is not served by any registry: the size of
 * the screen the frame was drawn on.
 */
public class Viewport {

    public int width;
    public int height;
}
