package com.ixledor.app_ws3dboxingmultipla1790591245809;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the ring floor and both boxers with one lit shader program. The boxers' state is also
 * changed by the game tick, so frames are drawn while holding this renderer's lock.
 */
public final class BoxingRenderer implements GLSurfaceView.Renderer {
  static final float[] WHITE = {0.95f, 0.95f, 0.93f};
  static final float[] HAIR  = {0.16f, 0.10f, 0.06f};
  static final float[] DARK  = {0.05f, 0.05f, 0.06f};
  private static final float[] FLOOR = {0.30f, 0.42f, 0.62f};

  private static final String VERTEX =
      "uniform mat4 uMvp, uModel, uNormal;\n"
    + "attribute vec3 aPos, aNormal;\n"
    + "varying vec3 vNormal, vWorld;\n"
    + "void main() {\n"
    + "  vNormal = (uNormal * vec4(aNormal, 0.0)).xyz;\n"
    + "  vWorld = (uModel * vec4(aPos, 1.0)).xyz;\n"
    + "  gl_Position = uMvp * vec4(aPos, 1.0);\n"
    + "}\n";
  // Diffuse light plus a specular highlight scaled by uShine; uLit 0 draws the flat, see-through shadow.
  private static final String FRAGMENT =
      "precision mediump float;\n"
    + "uniform vec4 uColor;\n"
    + "uniform float uShine, uLit;\n"
    + "uniform vec3 uLight, uEye;\n"
    + "varying vec3 vNormal, vWorld;\n"
    + "void main() {\n"
    + "  vec3 n = normalize(vNormal);\n"
    + "  vec3 h = normalize(uLight + normalize(uEye - vWorld));\n"
    + "  float diffuse = max(dot(n, uLight), 0.0);\n"
    + "  float spec = uShine * pow(max(dot(n, h), 0.0), 24.0);\n"
    + "  vec3 lit = uColor.rgb * (0.35 + 0.70 * diffuse) + vec3(spec);\n"
    + "  gl_FragColor = vec4(mix(uColor.rgb, lit, uLit), uColor.a);\n"
    + "}\n";

  private final Boxer me, opp;
  private final float[] eye = new float[3];
  private final float[] proj = new float[16], view = new float[16], viewProj = new float[16];
  private final float[] model = new float[16], mvp = new float[16], normal = new float[16], tmp = new float[16];
  private Mesh cube, sphere, cylinder;
  private int aPos, aNormal, uMvp, uModel, uNormal, uColor, uShine, uLit, uLight, uEye;

  /** The camera stands behind {@code me} and looks at {@code opp}. */
  BoxingRenderer(Boxer me, Boxer opp) {
    this.me = me; this.opp = opp;
  }

  @Override public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    int program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
    GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
    GLES20.glLinkProgram(program);
    int[] ok = new int[1];
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ok, 0);
    if (ok[0] == 0) throw new IllegalStateException(GLES20.glGetProgramInfoLog(program));
    GLES20.glUseProgram(program);
    aPos = GLES20.glGetAttribLocation(program, "aPos");
    aNormal = GLES20.glGetAttribLocation(program, "aNormal");
    uMvp = GLES20.glGetUniformLocation(program, "uMvp");
    uModel = GLES20.glGetUniformLocation(program, "uModel");
    uNormal = GLES20.glGetUniformLocation(program, "uNormal");
    uColor = GLES20.glGetUniformLocation(program, "uColor");
    uShine = GLES20.glGetUniformLocation(program, "uShine");
    uLit = GLES20.glGetUniformLocation(program, "uLit");
    uLight = GLES20.glGetUniformLocation(program, "uLight");
    uEye = GLES20.glGetUniformLocation(program, "uEye");
    cube = Mesh.cube();
    sphere = Mesh.sphere(12, 16);
    cylinder = Mesh.cylinder(10);
    GLES20.glClearColor(0.07f, 0.07f, 0.11f, 1f);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
  }

  private static int shader(int type, String source) {
    int s = GLES20.glCreateShader(type);
    GLES20.glShaderSource(s, source);
    GLES20.glCompileShader(s);
    int[] ok = new int[1];
    GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, ok, 0);
    if (ok[0] == 0) throw new IllegalStateException(GLES20.glGetShaderInfoLog(s));
    return s;
  }

  @Override public void onSurfaceChanged(GL10 unused, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    Matrix.perspectiveM(proj, 0, 50f, width / (float) Math.max(1, height), 0.1f, 30f);
    // Looking along +z puts world +x on the screen's left; mirror it so a dodge of -1 goes left.
    Matrix.scaleM(proj, 0, -1f, 1f, 1f);
  }

  @Override public void onDrawFrame(GL10 unused) {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    long now = SystemClock.uptimeMillis();
    synchronized (this) {
      // Over the player's shoulder: the player low on the left, the opponent's head above it.
      eye[0] = me.x + 1.1f; eye[1] = 2.5f; eye[2] = me.z - 1.8f;
      Matrix.setLookAtM(view, 0, eye[0], eye[1], eye[2], opp.x + 0.3f, 1.1f, opp.z, 0f, 1f, 0f);
      Matrix.multiplyMM(viewProj, 0, proj, 0, view, 0);
      GLES20.glUniform3f(uLight, 0.32f, 0.86f, -0.40f);
      GLES20.glUniform3fv(uEye, 1, eye, 0);
      float[] floor = new float[16];
      Matrix.setIdentityM(floor, 0);
      box(floor, 0, -0.05f, 0, 7f, 0.10f, 7f, FLOOR, 0.05f);
      me.draw(this, now);
      opp.draw(this, now);
    }
  }

  /** A box of size sx × sy × sz centred at (x, y, z) in the parent's space. */
  void box(float[] parent, float x, float y, float z, float sx, float sy, float sz,
           float[] color, float shine) {
    Matrix.translateM(model, 0, parent, 0, x, y, z);
    Matrix.scaleM(model, 0, sx, sy, sz);
    draw(cube, color, shine, 1f, 1f);
  }

  /** An ellipsoid with radii rx, ry, rz centred at (x, y, z) in the parent's space. */
  void ball(float[] parent, float x, float y, float z, float rx, float ry, float rz,
            float[] color, float shine) {
    Matrix.translateM(model, 0, parent, 0, x, y, z);
    Matrix.scaleM(model, 0, rx, ry, rz);
    draw(sphere, color, shine, 1f, 1f);
  }

  /** A cylinder of the given radius from point a to point b in the parent's space. */
  void limb(float[] parent, float[] a, float[] b, float radius, float[] color) {
    float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    Matrix.translateM(model, 0, parent, 0, a[0], a[1], a[2]);
    // Turn the mesh's +y axis onto a→b, about their common normal (y × d = (dz, 0, -dx)).
    float angle = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, dy / Math.max(len, 1e-6f)))));
    if (dx * dx + dz * dz > 1e-10f) Matrix.rotateM(model, 0, angle, dz, 0, -dx);
    else if (dy < 0) Matrix.rotateM(model, 0, 180f, 1, 0, 0);
    Matrix.scaleM(model, 0, radius, len, radius);
    draw(cylinder, color, 0.15f, 1f, 1f);
  }

  /** A dark, flat, half see-through disc under the matrix {@code m}. */
  void drawShadow(float[] m) {
    System.arraycopy(m, 0, model, 0, 16);
    GLES20.glEnable(GLES20.GL_BLEND);
    draw(sphere, DARK, 0f, 0f, 0.45f);
    GLES20.glDisable(GLES20.GL_BLEND);
  }

  private void draw(Mesh mesh, float[] color, float shine, float lit, float alpha) {
    Matrix.multiplyMM(mvp, 0, viewProj, 0, model, 0);
    // Normals go through the inverse transpose, so scaled parts keep their shading.
    Matrix.invertM(tmp, 0, model, 0);
    Matrix.transposeM(normal, 0, tmp, 0);
    GLES20.glUniformMatrix4fv(uMvp, 1, false, mvp, 0);
    GLES20.glUniformMatrix4fv(uModel, 1, false, model, 0);
    GLES20.glUniformMatrix4fv(uNormal, 1, false, normal, 0);
    GLES20.glUniform4f(uColor, color[0], color[1], color[2], alpha);
    GLES20.glUniform1f(uShine, shine);
    GLES20.glUniform1f(uLit, lit);
    mesh.draw(aPos, aNormal);
  }
}
