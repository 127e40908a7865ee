package com.dalnoren.panorama;

/**
 * The values share the upper half 0x7f0d and skip 0x7f0d0001 to 0x7f0d0007.
 */
public final class LayoutIds {

    public static final int loading_indicator = 0x7f0d0000;
    public static final int static_texture = 0x7f0d0008;

}
