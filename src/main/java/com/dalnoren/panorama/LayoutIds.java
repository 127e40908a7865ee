package com.dalnoren.panorama;

/**
 * The values share the upper half 0x7f0d; 0x7f0d0003 to 0x7f0d0007 are not used here.
 */
public final class LayoutIds {

    public static final int loading_indicator = 0x7f0d0000;
    public static final int activity_panorama = 0x7f0d0001;
    public static final int activity_panorama_vr = 0x7f0d0002;
    public static final int static_texture = 0x7f0d0008;

}
