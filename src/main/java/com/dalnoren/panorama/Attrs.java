package com.dalnoren.panorama;

/**
 * Attribute ids, pinned in res/values/public.xml; attr is the first resource type, 0x7f01.
 */
public final class Attrs {

    /**
     * Must stay equal to the id pinned for fontPath in public.xml, or lookups with it miss the
     * attribute.
     */
    public static final int fontPath = 0x7f010000;

}
