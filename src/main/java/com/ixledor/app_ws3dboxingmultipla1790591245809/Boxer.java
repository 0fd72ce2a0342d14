/*
 * Animates and draws one boxer built from boxes, balls and limbs, driven by millisecond
 * timestamps. Callers start actions with startPunch, startDodge, hit, knockOut and win, which only
 * record a start time. Each frame, draw turns the elapsed time since those starts into torso
 * offsets, glove positions and rotations. Glove positions come from rearOrLeadGlove in body space,
 * and gloveTipWorld maps them through the same worldMatrix as drawing. Reading a glove position
 * can end an expired punch, because punchExtension resets punch to NONE.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import android.opengl.Matrix;

/** Procedural boxer: rounded low-poly body + animation state. */
public final class Boxer {
  /**
   * JAB moves the lead glove; HOOK and UPPER move the rear glove.
   */
  static final int NONE = 0, JAB = 1, HOOK = 2, UPPER = 3;

  /**
   * Body-space glove positions: positive x is the lead side, y is height and z points forward.
   */
  private static final float[] LEAD_GUARD  = {0.160f, 1.450f, 0.300f};
  private static final float[] REAR_GUARD  = {-0.180f, 1.480f, 0.220f};
  private static final float[] LEAD_BLOCK  = {0.085f, 1.580f, 0.300f};
  private static final float[] REAR_BLOCK  = {-0.085f, 1.580f, 0.300f};

  final float x, z, yaw;
  final float[] skin, trunks, glove, shoe;

  int punch = NONE; long punchStart, punchDur;
  /**
   * A dodgeDir of 2 means a duck, and any other value is a sideways sign. The start time of
   * -100000 keeps the dodge envelope at zero until the first dodge.
   */
  int dodgeDir = 0; long dodgeStart = -100000;
  /**
   * block eases toward 1 while blockTarget is set and no punch is active, and back toward 0
   * otherwise.
   */
  boolean blockTarget; float block;
  long hitStart = -100000; float hitStrength;
  /**
   * -1 means the knockout or win has not happened; otherwise these hold the start time.
   */
  long koStart = -1, winStart = -1;

  /**
   * Zero marks the first frame, which makes draw assume a 16 ms step.
   */
  long lastFrame;

  Boxer(float x, float z, float yaw, float[] skin, float[] trunks, float[] glove, float[] shoe) {
    this.x = x; this.z = z; this.yaw = yaw;
    this.skin = skin; this.trunks = trunks; this.glove = glove; this.shoe = shoe;
  }

  void reset() {
    punch = NONE; blockTarget = false; block = 0;
    dodgeStart = -100000; hitStart = -100000;
    koStart = -1; winStart = -1;
  }

  /**
   * A knocked-out boxer ignores this call. A new punch replaces any punch in progress, and any
   * type other than JAB or HOOK gets 950 ms.
   */
  void startPunch(int type, long now) {
    if (koStart >= 0) return;
    punch = type; punchStart = now;
    punchDur = type == JAB ? 640 : type == HOOK ? 780 : 950;
  }

  void startDodge(int dir, long now) { if (koStart >= 0) return; dodgeDir = dir; dodgeStart = now; }
  void hit(float strength, long now) { hitStart = now; hitStrength = strength; }
  /**
   * Only the first knockout time is kept, so the fall does not restart.
   */
  void knockOut(long now) { if (koStart < 0) koStart = now; }
  void win(long now) { if (winStart < 0) winStart = now; }

  /** Tip of the punching glove (lead for a jab, rear otherwise) in world space. */
  float[] gloveTipWorld(long now) {
    float[] tip = rearOrLeadGlove(now, punch == JAB);
    float[] world = new float[16];
    worldMatrix(world, now);
    float[] out = new float[4];
    // w = 1 makes the model translation apply to the tip.
    Matrix.multiplyMV(out, 0, world, 0, new float[]{tip[0], tip[1], tip[2], 1f}, 0);
    return out;
  }

  /** World-space head center. */
  float[] headWorld() {
    // Ignores animation. The head sits 0.10 forward along z scaled by cos(yaw), so yaw 0 gives z +
    // 0.10 and yaw 180 gives z - 0.10.
    float fx = (float) Math.cos(Math.toRadians(yaw));
    return new float[]{x, 1.60f, z + fx * 0.10f};
  }

  // ---- animation math ------------------------------------------------------

  private static float env(float t) { return t <= 0 || t >= 1 ? 0 : (float) Math.sin(Math.PI * t); }
  /**
   * env is a sine bump that is 0 outside (0,1) and peaks at 1 when t = 0.5. ease is smoothstep, so
   * t = 0.25 gives 0.0625 * 2.5 ≈ 0.156.
   */
  private static float ease(float t) { return t <= 0 ? 0 : t >= 1 ? 1 : t * t * (3 - 2 * t); }

  private float punchExtension(long now) {
    if (punch == NONE) return 0;
    float t = (now - punchStart) / (float) punchDur;
    // This clears the finished punch as a side effect, so later code in the same frame sees NONE.
    if (t >= 1) { punch = NONE; return 0; }
    // fire is the fraction of the duration spent extending. For a jab, 0.60 * 640 gives 384 ms out
    // and 256 ms back.
    float fire = punch == JAB ? 0.60f : punch == HOOK ? 0.667f : 0.716f;
    return t < fire ? ease(t / fire) : 1 - ease((t - fire) / (1 - fire));
  }

  private static float[] lerp(float[] a, float[] b, float t) {
    return new float[]{ a[0]+(b[0]-a[0])*t, a[1]+(b[1]-a[1])*t, a[2]+(b[2]-a[2])*t };
  }

  /**
   * Quadratic Bézier: it starts at p0 and ends at p2, and p1 only bends the path.
   */
  private static float[] bez(float[] p0, float[] p1, float[] p2, float t) {
    float u = 1 - t;
    return new float[]{
      u*u*p0[0] + 2*u*t*p1[0] + t*t*p2[0],
      u*u*p0[1] + 2*u*t*p1[1] + t*t*p2[1],
      u*u*p0[2] + 2*u*t*p1[2] + t*t*p2[2] };
  }

  /** Glove position in body space (rest guard, blocking, throwing, or idle bob). */
  private float[] rearOrLeadGlove(long now, boolean isLead) {
    float e = punchExtension(now);
    float[] rest = isLead ? LEAD_GUARD : REAR_GUARD;
    if (koStart >= 0) {
      // After a knockout, the gloves drop linearly to hip height over 900 ms.
      float k = Math.min(1, (now - koStart) / 900f);
      float sign = isLead ? 1 : -1;
      return lerp(rest, new float[]{sign*0.36f, 1.05f, 0.10f}, k);
    }
    if (winStart >= 0) {
      // On a win, both gloves rise overhead within 500 ms and bob in opposite phase.
      float k = ease(Math.min(1, (now - winStart) / 500f));
      float cheer = (float) Math.sin(now / 160.0) * 0.06f;
      return lerp(rest, new float[]{isLead ? 0.30f : -0.30f, 2.12f + (isLead ? cheer : -cheer), 0.05f}, k);
    }
    // The guard blends toward the block pose by block, so a punch starts from a partly raised
    // guard.
    float[] base = lerp(rest, isLead ? LEAD_BLOCK : REAR_BLOCK, block);
    if (isLead && punch == JAB) {
      return lerp(base, new float[]{0.040f, 1.560f, 0.960f}, e);
    }
    if (!isLead && punch == HOOK) {
      // The hook swings out to x = -0.62 before it curves in to the centre line.
      return bez(base, new float[]{-0.62f, 1.520f, 0.62f}, new float[]{0.040f, 1.540f, 0.84f}, e);
    }
    if (!isLead && punch == UPPER) {
      return bez(base, new float[]{-0.12f, 0.950f, 0.58f}, new float[]{0.000f, 1.640f, 0.80f}, e);
    }
    // The 1.3 rad phase offset keeps the rear glove's bob out of step with the lead glove's.
    float t = now / 1000f;
    float bob = (float) Math.sin((isLead ? 0f : 1.3f) + 5.2f * t) * 0.020f;
    return new float[]{ base[0], base[1] + bob, base[2] };
  }

  // ---- rendering ----------------------------------------------------------

  void worldMatrix(float[] m, long now) {
    // The knockout tilt comes after the yaw, so the boxer falls backward about his own x axis by
    // up to 84 degrees over 1100 ms.
    Matrix.setIdentityM(m, 0);
    Matrix.translateM(m, 0, x, 0, z);
    Matrix.rotateM(m, 0, yaw, 0, 1, 0);
    if (koStart >= 0) {
      float k = ease(Math.min(1, (now - koStart) / 1100f));
      Matrix.translateM(m, 0, 0, 0, -0.10f * k);
      Matrix.rotateM(m, 0, -84f * k, 1, 0, 0);
    }
  }

  void draw(BoxingRenderer r, long now) {
    // dt is capped at 0.1 s so a long pause does not snap the block.
    float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1000f);
    lastFrame = now;
    float target = blockTarget && punch == NONE ? 1f : 0f;
    // The block closes a fraction min(1, 16·dt) of the gap each frame, so a 16 ms frame covers
    // about 26% of it.
    block += (target - block) * Math.min(1f, dt * 16f);

    float t = now / 1000f;
    float bob  = koStart >= 0 ? 0 : (float) Math.sin(5.2f * t) * 0.025f;
    // A dodge lasts 480 ms, and a hit reaction lasts 320 ms scaled by hitStrength.
    float ds   = env((now - dodgeStart) / 480f);
    float dodgeOffX = dodgeDir == 2 ? 0 : dodgeDir * ds;
    float dodgeDuck = dodgeDir == 2 ? ds : 0;

    float hitEnv = env((now - hitStart) / 320f) * hitStrength;
    float pe = punchExtension(now);
    float lean = 0, twist = 0;
    // Jab and hook twist the torso by up to -10 and 26 degrees. An uppercut also leans the torso
    // 10 degrees, fading as the extension grows.
    if (punch == JAB) { twist = -10 * pe; }
    else if (punch == HOOK) { twist = 26 * pe; }
    else if (punch == UPPER) { lean = 10 * (pe > 0 ? 1 : 0) * (1 - pe); twist = 14 * pe; }

    float sway = koStart >= 0 ? 0 : (float) Math.sin(2.1f * t) * 0.04f;
    float shift = dodgeOffX * 0.30f + sway;
    float fwd = shift * 0.75f;

    float[] W = new float[16];
    worldMatrix(W, now);

    // The flattened shadow is skipped once knocked out, because the body tips over.
    if (koStart < 0) {
      float[] S = new float[16];
      Matrix.setIdentityM(S, 0);
      Matrix.translateM(S, 0, x, 0.012f, z);
      Matrix.translateM(S, 0, (float) Math.cos(Math.toRadians(yaw)) * fwd * 0.90f, 0,
                             -fwd * (float) Math.sin(Math.toRadians(yaw)) * 0.90f);
      Matrix.scaleM(S, 0, 0.50f, 0.004f, 0.42f);
      r.drawShadow(S);
    }

    float hipY = 0.82f + bob;
    drawLeg(r, W,  0.11f + shift, hipY,  0.14f + fwd,  0.12f, -dodgeDuck * 0.12f);
    drawLeg(r, W, -0.11f + shift, hipY, -0.14f + fwd, -0.14f, -dodgeDuck * 0.12f);

    // torso group
    float[] T = new float[16];
    System.arraycopy(W, 0, T, 0, 16);
    // The torso pivots about the hips at height 0.82, because it moves there, rotates and moves
    // back.
    Matrix.translateM(T, 0, shift, bob, -dodgeDuck * 0.12f);
    Matrix.translateM(T, 0, 0, 0.82f, 0);
    Matrix.rotateM(T, 0, twist, 0, 1, 0);
    Matrix.rotateM(T, 0, lean - 20f * hitEnv - 30f * dodgeDuck, 1, 0, 0);
    Matrix.rotateM(T, 0, -dodgeOffX * 22f, 0, 0, 1);
    Matrix.translateM(T, 0, 0, -0.82f, 0);

    r.box(T, 0, 0.84f, 0,    0.37f, 0.26f, 0.26f, trunks, 0.20f);
    r.box(T, 0, 0.975f, 0,   0.39f, 0.060f, 0.27f, BoxingRenderer.WHITE, 0.20f);
    r.box(T, 0, 1.13f, 0,    0.36f, 0.30f, 0.21f, skin, 0.15f);
    r.box(T, 0, 1.30f, 0.005f, 0.46f, 0.18f, 0.24f, skin, 0.15f);
    // neck
    r.limb(T, new float[]{0, 1.36f, 0}, new float[]{0, 1.50f, 0}, 0.060f, skin);

    // head, tipped back around the neck when hit
    float[] H = new float[16];
    System.arraycopy(T, 0, H, 0, 16);
    // The head likewise pivots about the neck top at 1.50.
    Matrix.translateM(H, 0, 0, 1.50f, 0);
    Matrix.rotateM(H, 0, -hitEnv * 18f, 1, 0, 0);
    Matrix.translateM(H, 0, 0, -1.50f, 0);
    r.ball(H, 0, 1.60f, 0,      0.125f, 0.135f, 0.130f, skin, 0.25f);
    r.ball(H, 0, 1.665f, -0.012f,0.130f, 0.080f, 0.128f, BoxingRenderer.HAIR, 0.30f);
    r.ball(H, 0.045f, 1.615f, 0.112f, 0.018f, 0.018f, 0.012f, BoxingRenderer.DARK, 0.6f);
    r.ball(H, -0.045f,1.615f, 0.112f, 0.018f, 0.018f, 0.012f, BoxingRenderer.DARK, 0.6f);
    r.box(H, 0, 1.540f, 0.105f,  0.070f, 0.020f, 0.020f, trunks, 0.5f);

    // arms (glove positions were derived from body space, so they move with the body)
    drawArm(r, T, true,  rearOrLeadGlove(now, true));
    drawArm(r, T, false, rearOrLeadGlove(now, false));
  }

  private void drawLeg(BoxingRenderer r, float[] W, float hx, float hy, float fx, float fz, float hz) {
    float[] hip  = {hx, hy, hz};
    // The knee sits near the hip–foot midpoint, nudged 0.02 outward and forward so the leg bends
    // forward.
    float[] knee = {(hx+fx)*0.5f + (hx > 0 ? 0.02f : -0.02f), 0.45f, fz*0.5f + 0.07f + hz*0.5f};
    float[] foot = {fx, 0.10f, fz};
    r.limb(W, hip, knee, 0.078f, skin);
    r.limb(W, knee, foot, 0.062f, skin);
    r.box(W, fx, 0.05f, fz + 0.04f, 0.12f, 0.10f, 0.24f, shoe, 0.3f);
  }

  private void drawArm(BoxingRenderer r, float[] T, boolean lead, float[] glove) {
    float side = lead ? 1 : -1;
    float[] sh = {0.24f * side, 1.37f, 0};
    float[] mid = lerp(sh, glove, 0.5f);
    // pull grows as the glove comes within the 0.62 arm reach. A glove 0.32 from the shoulder
    // gives pull 0.27, which moves the elbow about 0.11 further out and 0.16 lower.
    float pull = Math.max(0, 0.62f - (float) Math.sqrt((glove[0]-sh[0])*(glove[0]-sh[0])
        + (glove[1]-sh[1])*(glove[1]-sh[1]) + (glove[2]-sh[2])*(glove[2]-sh[2]))) * 0.90f;
    float[] elbow = {mid[0] + side * (0.05f + 0.40f * pull), mid[1] - 0.06f - 0.60f * pull, mid[2] - pull * 0.20f};
    r.ball(T, sh[0], sh[1], sh[2], 0.075f, 0.075f, 0.075f, skin, 0.15f);
    r.limb(T, sh, elbow, 0.058f, skin);
    r.limb(T, elbow, glove, 0.050f, skin);
    // A white cuff sits behind the coloured glove ball.
    r.ball(T, glove[0], glove[1], glove[2] - 0.030f, 0.060f, 0.060f, 0.050f, BoxingRenderer.WHITE, 0.3f);
    r.ball(T, glove[0], glove[1], glove[2] + 0.020f, 0.095f, 0.098f, 0.115f, this.glove, 0.9f);
  }
}
