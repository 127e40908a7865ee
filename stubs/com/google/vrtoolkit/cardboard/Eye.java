package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK's eye, which is not served by any registry: its type, its view
 * matrix and its perspective.
 */
public class Eye {

    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    /**
     * Distance between the eyes, in meters.
     */
    private static final float INTERPUPILLARY_DISTANCE = 0.064f;
    /**
     * These values are fixed in this stub; the SDK takes the field of view and eye separation from
     * the viewer's profile.
     */
    private static final float FIELD_OF_VIEW = 90f;

    private final int type;
    private final float[] eyeView = new float[16];
    private final float[] perspective = new float[16];
    /**
     * Half the eye separation to this eye's side.
     */
    private final float[] translation = new float[16];
    float aspectRatio = 1f;

    public Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
        float shift = type == Type.LEFT ? INTERPUPILLARY_DISTANCE / 2 : type == Type.RIGHT ? -INTERPUPILLARY_DISTANCE / 2 : 0;
        Matrix.setIdentityM(translation, 0);
        Matrix.translateM(translation, 0, shift, 0, 0);
    }

    /**
     * The eye's view: the head view moved half the eye separation to this eye's side.
     */
    void setHeadView(float[] headView) {
        Matrix.multiplyMM(eyeView, 0, translation, 0, headView, 0);
    }

    /**
     * The perspective matrix for the eye's field of view.
     */
    public float[] getPerspective(float zNear, float zFar) {
        Matrix.perspectiveM(perspective, 0, FIELD_OF_VIEW, aspectRatio, zNear, zFar);
        return perspective;
    }

    /**
     * The eye's view matrix.
     */
    public float[] getEyeView() {
        return eyeView;
    }

    /**
     * The type: Type.MONOCULAR, Type.LEFT or Type.RIGHT.
     */
    public int getType() {
        return type;
    }
}
