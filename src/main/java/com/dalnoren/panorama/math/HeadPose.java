package com.dalnoren.panorama.math;

/**
 * A 4x4 pose matrix, column-major as android.opengl.Matrix lays it out: element (row, column) is
 * at column * 4 + row.
 */
public class HeadPose {

    /**
     * Sixteen entries, one per element of the 4x4 matrix.
     */
    private final double[] values = new double[16];

    public HeadPose() {
        // Starts as the identity: the diagonal sits at indices 0, 5, 10 and 15.
        values[0] = values[5] = values[10] = values[15] = 1;
    }

    public void set(float[] matrix) {
        // Copies exactly 16 values; a shorter array throws before all are copied.
        for (int i = 0; i < 16; i++) {
            values[i] = matrix[i];
        }
    }

    /**
     * The backing array itself, so writes through it change the pose.
     */
    public double[] getValues() {
        return values;
    }

    public void copyTo(float[] matrix) {
        for (int i = 0; i < 16; i++) {
            matrix[i] = (float) values[i];
        }
    }
}
