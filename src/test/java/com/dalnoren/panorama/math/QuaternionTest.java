/*
 * Compares Quaternion with android.opengl.Matrix through HeadPose, which holds a 4x4 matrix: set
 * loads one, copyTo writes it out, toMatrix fills it and setFromMatrix reads it. The tests cover
 * construction from an axis and an angle in degrees, a round trip from a matrix to a quaternion
 * and back for small and near half-turn angles, and the order in which multiply applies its
 * rotations.
 */
package com.dalnoren.panorama.math;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuaternionTest {

    @Test
    public void quarterTurnAboutXTurnsAsMatrixEulerDoes() {
        HeadPose pose = new HeadPose();
        // The axis (2, 0, 0) is not unit length, yet the result matches a plain 90-degree Euler
        // turn about X.
        new Quaternion(new Vector3(2, 0, 0), 90).toMatrix(pose);
        float[] m = new float[16];
        pose.copyTo(m);
        float[] euler = new float[16];
        Matrix.setRotateEulerM(euler, 0, 90, 0, 0);
        assertArrayEquals(euler, m, 1e-6f);
        float[] v = new float[4];
        Matrix.multiplyMV(v, 0, m, 0, new float[]{0, 0, 1, 1}, 0);
        // The quarter turn about X takes +Z to +Y.
        assertArrayEquals(new float[]{0, 1, 0, 1}, v, 1e-6f);
    }

    @Test
    public void matrixToQuaternionAndBackGivesTheMatrix() {
        // A rotation with a large angle takes another branch than a small one.
        for (float angle : new float[]{30, 170, -175}) {
            float[] m = new float[16];
            // The axis (1, 2, 3) is not unit length either, and the matrix is compared back entry
            // by entry within 1e-5.
            Matrix.setRotateM(m, 0, angle, 1, 2, 3);
            HeadPose pose = new HeadPose();
            pose.set(m);
            Quaternion q = new Quaternion();
            q.setFromMatrix(pose);
            HeadPose back = new HeadPose();
            q.toMatrix(back);
            float[] result = new float[16];
            back.copyTo(result);
            assertArrayEquals(m, result, 1e-5f);
        }
    }

    @Test
    public void multiplyAppliesTheArgumentFirst() {
        Quaternion q = new Quaternion(new Vector3(0, 0, 1), 90);
        // After q.multiply(r) the matrix applies r first and then the original q, so +Z ends on
        // +X.
        q.multiply(new Quaternion(new Vector3(1, 0, 0), 90));
        HeadPose pose = new HeadPose();
        q.toMatrix(pose);
        float[] m = new float[16];
        pose.copyTo(m);
        float[] v = new float[4];
        // z turns to y about X, and y to x about Z.
        Matrix.multiplyMV(v, 0, m, 0, new float[]{0, 0, 1, 1}, 0);
        assertArrayEquals(new float[]{1, 0, 0, 1}, v, 1e-6f);
    }
}
