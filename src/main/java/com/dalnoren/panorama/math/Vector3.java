package com.dalnoren.panorama.math;

/**
 * A direction or point in three dimensions.
 */
public class Vector3 {

    /**
     * Final fields, so a vector never changes once made.
     */
    public final double x;
    public final double y;
    public final double z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
