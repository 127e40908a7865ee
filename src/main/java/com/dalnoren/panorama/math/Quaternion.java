package com.dalnoren.panorama.math;

/**
 * A rotation as a unit quaternion (x, y, z, w); the default is the identity.
 */
public class Quaternion {

    public double x = 0;
    public double y = 0;
    public double z = 0;
    public double w = 1;

    public Quaternion() {
    }

    /**
     * A rotation by angleDegrees about the axis, which need not be of unit length, in the sense
     * that android.opengl.Matrix.setRotateEulerM turns about that axis: clockwise, seen from the
     * axis's tip, so a quarter turn about X takes +Z to +Y.
     */
    public Quaternion(Vector3 axis, double angleDegrees) {
        // The axis is normalised here, so (0, 0, 2) turns the same as (0, 0, 1); a zero axis
        // divides by zero and gives NaN components.
        double length = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double halfAngle = Math.toRadians(angleDegrees) / 2;
        // The negated sine gives the clockwise sense described above; without it the rotation runs
        // the other way.
        double scale = -Math.sin(halfAngle) / length;
        x = axis.x * scale;
        y = axis.y * scale;
        z = axis.z * scale;
        w = Math.cos(halfAngle);
    }

    /**
     * Takes the rotation part of the pose; its translation is ignored.
     */
    public void setFromMatrix(HeadPose pose) {
        double[] m = pose.getValues();
        // Index is column * 4 + row, so m10 (row 1, column 0) is m[1] and m01 (row 0, column 1) is
        // m[4].
        double m00 = m[0], m10 = m[1], m20 = m[2];
        double m01 = m[4], m11 = m[5], m21 = m[6];
        double m02 = m[8], m12 = m[9], m22 = m[10];
        // The upper 3x3 must be a rotation without scale, or the result is not a unit quaternion.
        double trace = m00 + m11 + m22;
        // The largest of w, x, y and z is computed first, so the division stays well away from
        // zero.
        if (trace > 0) {
            // Here 4w² = trace + 1, so w = 0.5 * sqrt(trace + 1) = 0.25 / s; the identity has
            // trace 3, giving s = 0.25, w = 1 and x = y = z = 0.
            double s = 0.5 / Math.sqrt(trace + 1);
            w = 0.25 / s;
            x = (m21 - m12) * s;
            y = (m02 - m20) * s;
            z = (m10 - m01) * s;
        } else if (m00 > m11 && m00 > m22) {
            // In this branch s equals 4x, so x = s / 4 and the other terms divide by 4x; the two
            // branches below do the same for y and z.
            double s = 2 * Math.sqrt(1 + m00 - m11 - m22);
            w = (m21 - m12) / s;
            x = 0.25 * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            double s = 2 * Math.sqrt(1 + m11 - m00 - m22);
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25 * s;
            z = (m12 + m21) / s;
        } else {
            double s = 2 * Math.sqrt(1 + m22 - m00 - m11);
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25 * s;
        }
    }

    /**
     * this = this * q: q's rotation is applied first.
     */
    public void multiply(Quaternion q) {
        // Hamilton product; the order matters, and two quarter turns about one axis give a half
        // turn.
        double nw = w * q.w - x * q.x - y * q.y - z * q.z;
        double nx = w * q.x + x * q.w + y * q.z - z * q.y;
        double ny = w * q.y - x * q.z + y * q.w + z * q.x;
        double nz = w * q.z + x * q.y - y * q.x + z * q.w;
        w = nw;
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Writes the rotation matrix, with no translation, into the pose.
     */
    public void toMatrix(HeadPose pose) {
        // Assumes a unit quaternion; otherwise the matrix scales as well as rotates.
        double[] m = pose.getValues();
        m[0] = 1 - 2 * (y * y + z * z);
        // Column-major, so m[1] is row 1, column 0, matching the indices setFromMatrix reads.
        m[1] = 2 * (x * y + z * w);
        m[2] = 2 * (x * z - y * w);
        m[3] = 0;
        m[4] = 2 * (x * y - z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z + x * w);
        m[7] = 0;
        m[8] = 2 * (x * z + y * w);
        m[9] = 2 * (y * z - x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        m[11] = 0;
        // Clears any translation that the pose held.
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }
}
