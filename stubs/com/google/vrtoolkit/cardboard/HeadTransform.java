package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's head transform, which is not served by any registry: the head
 * view of one frame.
 */
public class HeadTransform {

    private final float[] headView = new float[16];

    public HeadTransform() {
        android.opengl.Matrix.setIdentityM(headView, 0);
    }

    void set(float[] headView) {
        System.arraycopy(headView, 0, this.headView, 0, 16);
    }

    /**
     * Copies the head view into m at offset.
     */
    public void getHeadView(float[] m, int offset) {
        System.arraycopy(headView, 0, m, offset, 16);
    }
}
