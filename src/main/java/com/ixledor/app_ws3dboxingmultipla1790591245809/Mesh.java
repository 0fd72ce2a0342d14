/*
 * Builds cube, sphere and cylinder triangle lists in code and uploads each into a direct
 * native-order float buffer, which draw feeds to GLES20 as two interleaved attributes. Every
 * vertex holds six floats, position then normal, so the vertex count is the array length divided
 * by six. draw needs a current GL context and the shader's attribute locations.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Unit meshes generated procedurally: vertex = position(3) + normal(3).
 * All meshes use glDrawArrays(GL_TRIANGLES).
 */
public final class Mesh {
    /**
     * Interleaved position/normal floats, 24 bytes per vertex.
     */
    final FloatBuffer buffer;
    final int count;

    private Mesh(float[] v) {
        // Four bytes per float, in a direct native-order buffer as glVertexAttribPointer needs for
        // client-side arrays.
        buffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(v);
        ((Buffer) buffer).position(0);
        count = v.length / 6;
    }

    /** positionLoc/normalLoc are the shader attribute locations. */
    void draw(int positionLoc, int normalLoc) {
        ((Buffer) buffer).position(0);
        // A stride of 24 bytes steps one whole vertex; buffer position 0 starts at the first
        // position.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 24, buffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        ((Buffer) buffer).position(3);
        // Buffer position 3 shifts the pointer by three floats to the first normal.
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 24, buffer);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
    }

    /** Unit cube, side 1 (-0.5..0.5), flat per-face normals (12 triangles). */
    static Mesh cube() {
        // six face axes: normal + two tangent vectors
        float[][] n = {{0,0,1},{0,0,-1},{1,0,0},{-1,0,0},{0,1,0},{0,-1,0}};
        // Six faces × six vertices × six floats = 216.
        float[] v = new float[6 * 6 * 6];
        int k = 0;
        for (float[] f : n) {
            float[] t1, t2;
            // For every face t1 × t2 equals the normal, e.g. +Z uses t1=+X and t2=+Y, so the
            // corner order below winds counter-clockwise seen from outside.
            if (Math.abs(f[1]) > 0.5f) { t1 = new float[]{1,0,0}; t2 = new float[]{0,0,f[1] > 0 ? -1 : 1}; }
            else if (Math.abs(f[0]) > 0.5f) { t1 = new float[]{0,0,f[0] > 0 ? -1 : 1}; t2 = new float[]{0,1,0}; }
            else { t1 = new float[]{f[2] > 0 ? 1 : -1, 0, 0}; t2 = new float[]{0,1,0}; }
            float[][] corners = new float[4][3];
            float[][] uv = {{-1,-1},{1,-1},{1,1},{-1,1}};
            for (int i = 0; i < 4; i++)
                for (int a = 0; a < 3; a++)
                    corners[i][a] = (f[a] * 0.5f + uv[i][0] * 0.5f * t1[a] + uv[i][1] * 0.5f * t2[a]);
            // Two triangles, 0-1-2 and 0-2-3, split the quad along one diagonal.
            int[] idx = {0, 1, 2, 0, 2, 3};
            for (int i : idx) {
                float[] p = corners[i];
                v[k++] = p[0]; v[k++] = p[1]; v[k++] = p[2];
                v[k++] = f[0]; v[k++] = f[1]; v[k++] = f[2];
            }
        }
        return new Mesh(v);
    }

    /** UV sphere, unit radius, smooth normals. */
    static Mesh sphere(int stacks, int slices) {
        // Each stack/slice cell is two triangles: six vertices of six floats.
        float[] v = new float[stacks * slices * 6 * 6];
        int k = 0;
        for (int i = 0; i < stacks; i++) {
            // t is the polar angle from +Y (0..π), p the azimuth around Y.
            double t0 = Math.PI * i / stacks, t1 = Math.PI * (i + 1) / stacks;
            for (int j = 0; j < slices; j++) {
                double p0 = 2 * Math.PI * j / slices, p1 = 2 * Math.PI * (j + 1) / slices;
                // At the poles sin t is 0, so one triangle of each top and bottom cell collapses
                // to a line.
                double[][] quad = {sph(t0, p0), sph(t1, p0), sph(t1, p1), sph(t0, p0), sph(t1, p1), sph(t0, p1)};
                for (double[] q : quad) {
                    v[k++] = (float) q[0]; v[k++] = (float) q[1]; v[k++] = (float) q[2];
                    v[k++] = (float) q[0]; v[k++] = (float) q[1]; v[k++] = (float) q[2]; // pos == normal
                }
            }
        }
        return new Mesh(v);
    }

    private static double[] sph(double t, double p) {
        // Y is the pole axis: y = cos t, and the ring radius in XZ is sin t.
        return new double[]{ Math.sin(t) * Math.cos(p), Math.cos(t), Math.sin(t) * Math.sin(p) };
    }

    /** Cylinder along +Y from y=0 to y=1, radius 1, with caps, smooth side normals. */
    static Mesh cylinder(int slices) {
        // Each slice adds a side quad (6 vertices) and two cap triangles (6 more): 12 vertices of
        // six floats.
        float[] v = new float[slices * 12 * 6];
        int k = 0;
        for (int j = 0; j < slices; j++) {
            double a0 = 2 * Math.PI * j / slices, a1 = 2 * Math.PI * (j + 1) / slices;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // side
            float[][] quad = {
                {c0,0,s0,c0,0,s0},{c0,1,s0,c0,0,s0},{c1,1,s1,c1,0,s1},
                {c0,0,s0,c0,0,s0},{c1,1,s1,c1,0,s1},{c1,0,s1,c1,0,s1}};
            for (float[] q : quad) for (float f : q) v[k++] = f;
            // top cap
            float[][] top = {{0,1,0,0,1,0},{c1,1,s1,0,1,0},{c0,1,s0,0,1,0}};
            for (float[] q : top) for (float f : q) v[k++] = f;
            // bottom cap
            float[][] bot = {{0,0,0,0,-1,0},{c0,0,s0,0,-1,0},{c1,0,s1,0,-1,0}};
            for (float[] q : bot) for (float f : q) v[k++] = f;
        }
        return new Mesh(v);
    }
}
