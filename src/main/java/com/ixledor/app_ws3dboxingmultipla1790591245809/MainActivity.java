/*
 * Runs one match of you against a computer-run opponent and builds the screen for it: the GL view,
 * the HUD on top and two rows of buttons. A main-thread Runnable reposts itself every TICK_MS and
 * calls step, which refills stamina, lets the opponent act once nextAi has passed, resolves both
 * fighters' punches and ends the match when time runs out. Button handlers and the tick change
 * fighter and boxer state only inside synchronized (renderer), the lock the renderer holds while
 * drawing a frame. Once end sets over, input is ignored until a tap on the HUD calls newMatch;
 * onResume starts the tick and onPause removes it.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * The match: you against a computer-run opponent. Builds the 3D view, the HUD and the controls,
 * and runs the rules on a main-thread tick. The tick and the renderer share the renderer's lock.
 */
public final class MainActivity extends Activity {
  /**
   * DODGE_MS is how long after a dodge starts a landing punch still misses; TIRED_MS is how long
   * the "TOO TIRED" status stays up.
   */
  static final long MATCH_MS = 120_000, TICK_MS = 16, DODGE_MS = 480, TIRED_MS = 1200;
  /** Indexed by punch type (NONE, JAB, HOOK, UPPER): a slower punch costs and hurts more. */
  static final float[] COST = {0, 10, 18, 26}, DAMAGE = {0, 6, 10, 15};
  static final String[] NAMES = {"", "JAB", "HOOK", "UPPER"};
  /**
   * REGEN is stamina per second, REACH the glove-to-head distance that counts as contact, and
   * BLOCKED the damage factor, so a blocked hook takes 10 × 0.25 = 2.5.
   */
  static final float REGEN = 12f, REACH = 0.22f, BLOCKED = 0.25f;

  /** One side of the match: its boxer, HP, stamina and the punch followed for a hit. */
  static final class Fighter {
    final Boxer boxer; final boolean player;
    float hp, stamina;
    /**
     * punch follows the thrown punch until its boxer's punch ends; resolved is set once the glove
     * reaches the head, so one punch lands or misses at most once.
     */
    int punch = Boxer.NONE; boolean resolved;
    Fighter(Boxer boxer, boolean player) { this.boxer = boxer; this.player = player; }
  }

  Random random = new Random();
  Fighter me, opp;
  BoxingRenderer renderer;
  HudView hud;
  private GLSurfaceView gl;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * lastTick gives step its time delta, nextAi is when the opponent next acts and tiredUntil is
   * when the "TOO TIRED" status ends.
   */
  long matchStart, lastTick, nextAi, tiredUntil;
  boolean over;
  int myWins, oppWins;

  private final Runnable tick = new Runnable() {
    // Reposting from inside run keeps the loop going until onPause removes the callback.
    @Override public void run() { step(); handler.postDelayed(this, TICK_MS); }
  };

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    me = new Fighter(new Boxer(0, -0.5f, 0, new float[]{0.86f, 0.66f, 0.52f},
        new float[]{0.80f, 0.12f, 0.12f}, new float[]{0.85f, 0.08f, 0.08f}, BoxingRenderer.DARK), true);
    opp = new Fighter(new Boxer(0, 0.5f, 180, new float[]{0.62f, 0.44f, 0.32f},
        new float[]{0.12f, 0.25f, 0.80f}, new float[]{0.10f, 0.22f, 0.85f}, BoxingRenderer.DARK), false);
    renderer = new BoxingRenderer(me.boxer, opp.boxer);
    gl = new GLSurfaceView(this);
    gl.setEGLContextClientVersion(2);
    gl.setRenderer(renderer);
    hud = new HudView(this);
    hud.myName = "YOU"; hud.oppName = "CPU";
    // The tap listener is always attached but does nothing while a match is running.
    hud.setOnClickListener(v -> { if (over) newMatch(); });

    FrameLayout root = new FrameLayout(this);
    root.addView(gl);
    root.addView(hud);
    root.addView(controls(Gravity.BOTTOM | Gravity.START, "LEFT", "DUCK", "RIGHT", "BLOCK"));
    root.addView(controls(Gravity.BOTTOM | Gravity.END, "JAB", "HOOK", "UPPER"));
    setContentView(root);
    newMatch();
  }

  /**
   * Each button's tag is its word, which is how the views are found by tag and how press tells the
   * buttons apart.
   */
  private LinearLayout controls(int gravity, String... words) {
    LinearLayout row = new LinearLayout(this);
    for (String word : words) {
      Button b = new Button(this);
      b.setText(word);
      b.setTag(word);
      if (word.equals("BLOCK")) {
        // BLOCK is held rather than clicked: down starts blocking, up or cancel stops it, and
        // returning false leaves the button's usual touch handling in place.
        b.setOnTouchListener((v, e) -> {
          int a = e.getActionMasked();
          if (a == MotionEvent.ACTION_DOWN) block(true);
          else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) block(false);
          return false;
        });
      } else {
        b.setOnClickListener(v -> press(word));
      }
      row.addView(b);
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
    // A 12 dp margin, turned into pixels with the screen density.
    int m = Math.round(12 * getResources().getDisplayMetrics().density);
    lp.setMargins(m, m, m, m);
    row.setLayoutParams(lp);
    return row;
  }

  @Override protected void onResume() {
    super.onResume();
    gl.onResume();
    // Resetting lastTick stops the first step after a pause from treating the whole pause as
    // elapsed time.
    lastTick = SystemClock.uptimeMillis();
    handler.post(tick);
  }

  @Override protected void onPause() {
    handler.removeCallbacks(tick);
    gl.onPause();
    super.onPause();
  }

  /** Starts a match: both boxers back at rest, full bars, a 2:00 clock and the banner. */
  void newMatch() {
    long now = SystemClock.uptimeMillis();
    synchronized (renderer) {
      for (Fighter f : new Fighter[]{me, opp}) {
        f.boxer.reset();
        f.hp = 100; f.stamina = 100; f.punch = Boxer.NONE;
      }
      over = false;
      matchStart = now; lastTick = now; tiredUntil = 0;
      // The opponent waits for the banner before its first move.
      nextAi = now + 1500;
    }
    hud.centerText = ""; hud.centerSub = "";
    hud.timer = clock(MATCH_MS);
    hud.banner("FIGHT!");
    updateHud(now);
  }

  /** A control word pressed by the player; nothing happens once the match is over. */
  void press(String word) {
    long now = SystemClock.uptimeMillis();
    synchronized (renderer) {
      if (over) return;
      switch (word) {
        case "JAB": punch(me, Boxer.JAB, now); break;
        case "HOOK": punch(me, Boxer.HOOK, now); break;
        case "UPPER": punch(me, Boxer.UPPER, now); break;
        case "LEFT": me.boxer.startDodge(-1, now); break;
        case "RIGHT": me.boxer.startDodge(1, now); break;
        case "DUCK": me.boxer.startDodge(2, now); break;
        // An unknown word returns here, so the HUD is not refreshed.
        default: return;
      }
    }
    updateHud(now);
  }

  private void block(boolean held) {
    // Blocking cannot start once the match is over.
    synchronized (renderer) { me.boxer.blockTarget = held && !over; }
    updateHud(SystemClock.uptimeMillis());
  }

  /** Throws a punch if the fighter has the stamina for it and is not already punching. */
  void punch(Fighter f, int type, long now) {
    // A new punch is refused while one is still being followed or while the fighter is knocked out
    // (koStart >= 0).
    if (f.punch != Boxer.NONE || f.boxer.koStart >= 0) return;
    if (f.stamina < COST[type]) {
      // Only the player sees the "TOO TIRED" status; an opponent short of stamina just skips its
      // move.
      if (f.player) tiredUntil = now + TIRED_MS;
      return;
    }
    f.stamina -= COST[type];
    f.boxer.startPunch(type, now);
    f.punch = type; f.resolved = false;
  }

  void step() {
    long now = SystemClock.uptimeMillis();
    synchronized (renderer) {
      // dt is capped at 0.1 s, so one tick adds at most 1.2 stamina; a 16 ms tick adds 12 × 0.016
      // = 0.192.
      float dt = Math.min(0.1f, (now - lastTick) / 1000f);
      lastTick = now;
      if (!over) {
        me.stamina = Math.min(100, me.stamina + REGEN * dt);
        opp.stamina = Math.min(100, opp.stamina + REGEN * dt);
        if (now >= nextAi) think(now);
        resolve(me, opp, now);
        // The player's punch is resolved first, and a knockout from it stops the opponent's punch
        // from landing in the same tick.
        if (!over) resolve(opp, me, now);
        long left = MATCH_MS - (now - matchStart);
        if (!over) hud.timer = clock(Math.max(0, left));
        if (!over && left <= 0) {
          // On time the higher HP wins; equal HP gives a null winner, which end reports as a draw.
          Fighter winner = me.hp > opp.hp ? me : opp.hp > me.hp ? opp : null;
          end(winner, "ON POINTS", now);
        }
      }
    }
    updateHud(now);
  }

  /** The opponent's next move: mostly punches, sometimes a block held until the next move, or a dodge. */
  private void think(long now) {
    // The next move comes 450 to 1149 ms later.
    nextAi = now + 450 + random.nextInt(700);
    // Clearing the block here means a block lasts only until the opponent's next move.
    opp.boxer.blockTarget = false;
    // A roll of 0–4 throws a random punch from JAB to UPPER, 5–6 dodges left, right or down, and
    // 7–9 blocks.
    int roll = random.nextInt(10);
    if (roll < 5) punch(opp, Boxer.JAB + random.nextInt(3), now);
    else if (roll < 7) opp.boxer.startDodge(new int[]{-1, 1, 2}[random.nextInt(3)], now);
    else opp.boxer.blockTarget = true;
  }

  /** Lands a's punch on b the first time its glove reaches b's head; shows a miss otherwise. */
  private void resolve(Fighter a, Fighter b, long now) {
    if (a.punch == Boxer.NONE) return;
    float[] tip = a.boxer.gloveTipWorld(now);
    // gloveTipWorld (or the renderer's draw) clears the boxer's punch once it is over.
    if (a.boxer.punch == Boxer.NONE) {
      if (!a.resolved) hud.floater("MISS", 0xFFBBBBBB, !b.player);
      a.punch = Boxer.NONE;
      return;
    }
    if (a.resolved) return;
    float[] head = b.boxer.headWorld();
    float dx = tip[0] - head[0], dy = tip[1] - head[1], dz = tip[2] - head[2];
    // Squared distances are compared, which avoids a square root; anything farther than REACH is
    // not yet contact.
    if (dx * dx + dy * dy + dz * dz > REACH * REACH) return;
    a.resolved = true;
    // A punch that reaches the head within DODGE_MS of the target's dodge misses, and since
    // resolved is already set it cannot land later.
    if (now - b.boxer.dodgeStart < DODGE_MS) {
      hud.floater("MISS", 0xFFBBBBBB, !b.player);
      return;
    }
    boolean blocked = b.boxer.blockTarget;
    float damage = DAMAGE[a.punch] * (blocked ? BLOCKED : 1f);
    b.hp = Math.max(0, b.hp - damage);
    // Hit strength is the damage as a fraction of an uppercut's: a jab gives 6 / 15 = 0.4.
    b.boxer.hit(damage / DAMAGE[Boxer.UPPER], now);
    // fmt prints 6 for a clean jab and 2.5 for a blocked hook.
    hud.floater(blocked ? "BLOCKED -" + fmt(damage) : NAMES[a.punch] + " -" + fmt(damage),
        b.player ? 0xFFFF6050 : 0xFFFFD040, !b.player);
    if (b.player) hud.hurt();
    if (b.hp <= 0) {
      b.boxer.knockOut(now);
      end(a, "KNOCKOUT", now);
    }
  }

  private void end(Fighter winner, String how, long now) {
    over = true;
    // Both blocks are dropped so neither boxer stays in a guard after the result.
    me.boxer.blockTarget = false; opp.boxer.blockTarget = false;
    if (winner != null) winner.boxer.win(now);
    if (winner == me) myWins++;
    else if (winner == opp) oppWins++;
    hud.centerText = winner == null ? "DRAW" : winner == me ? "YOU WIN" : "YOU LOSE";
    hud.centerSub = how + " \u2022 tap for a rematch";
  }

  private void updateHud(long now) {
    hud.myHp = me.hp; hud.oppHp = opp.hp;
    hud.mySt = me.stamina; hud.oppSt = opp.stamina;
    hud.scoreText = "WINS  " + myWins + " - " + oppWins;
    // "TOO TIRED" takes precedence over "BLOCKING" while it lasts.
    if (!over && now < tiredUntil) { hud.status = "TOO TIRED"; hud.statusColor = 0xFFFF7060; }
    else if (me.boxer.blockTarget) { hud.status = "BLOCKING"; hud.statusColor = 0xFF80C8FF; }
    else hud.status = "";
    hud.invalidate();
  }

  static String clock(long ms) {
    // Seconds are rounded up: 118500 ms left shows 1:59, 500 ms shows 0:01 and 0 shows 0:00.
    long s = (ms + 999) / 1000;
    return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
  }

  private static String fmt(float v) {
    // Whole values print without ".0", so damage reads "-6" rather than "-6.0".
    return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
  }
}
