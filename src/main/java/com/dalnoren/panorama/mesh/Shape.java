package com.dalnoren.panorama.mesh;

/**
 * Base type of the drawable meshes.
 */
public abstract class Shape {
}
