/*
 * Drives MainActivity under Robolectric through its real buttons, letting match time pass by
 * idling the main looper so that the reposted tick runs. Each test fixes the opponent with a
 * Random that always returns one end of the range, which makes the opponent's moves predictable.
 * Expected HP values follow the activity's damage table and block factor.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity a;

  /** An opponent whose every choice is the given end of the range: 0 punches (jabs), 1 blocks. */
  private static Random always(int end) {
    // With 0, every roll is 0: a jab, then the next move 450 ms later; with 1, every roll is 9: a
    // block, then the next move 1149 ms later.
    return new Random() { @Override public int nextInt(int n) { return end == 0 ? 0 : n - 1; } };
  }

  @Before public void launch() {
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Replacing random after setup still comes before the opponent's first move, which waits 1500
    // ms after the match starts.
    a.random = always(1);
  }

  private View control(String word) { return a.getWindow().getDecorView().findViewWithTag(word); }

  /**
   * idleFor advances the looper clock, which is what SystemClock reports here, and runs every 16
   * ms tick due in that time.
   */
  private void play(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

  /**
   * BLOCK responds to raw touches rather than clicks, so its down and up events are sent directly.
   */
  private void touch(String word, int action) {
    long t = SystemClock.uptimeMillis();
    control(word).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
  }

  @Test public void startsAMatchWithSceneHudAndControls() {
    ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
    ViewGroup frame = (ViewGroup) root.getChildAt(0);
    assertTrue(frame.getChildAt(0) instanceof GLSurfaceView);
    assertTrue(frame.getChildAt(1) instanceof HudView);
    for (String w : new String[]{"JAB", "HOOK", "UPPER", "BLOCK", "LEFT", "DUCK", "RIGHT"}) {
      assertTrue(w, control(w).isShown());
    }
    assertEquals("FIGHT!", a.hud.banner);
    assertEquals("2:00", a.hud.timer);
    assertEquals(100, a.hud.myHp, 0); assertEquals(100, a.hud.oppSt, 0);
    play(1500);
    // 120 s minus 1.5 s leaves 118.5 s, which rounds up to 119 and shows 1:59.
    assertEquals("1:59", a.hud.timer);
  }

  @Test public void punchesLandOnceEachAndCostStamina() {
    control("JAB").performClick();
    assertEquals(100 - MainActivity.COST[Boxer.JAB], a.me.stamina, 0.01);
    play(800);
    // A jab does 6 damage, so 100 drops to 94.
    assertEquals(94, a.opp.hp, 0);
    control("UPPER").performClick();
    play(1000);
    // An uppercut does 15 more: 94 − 15 = 79, read from the HUD to check that it mirrors HP.
    assertEquals(79, a.hud.oppHp, 0);
  }

  @Test public void blockTakesLessAndADodgeMisses() {
    touch("BLOCK", MotionEvent.ACTION_DOWN);
    assertEquals("BLOCKING", a.hud.status);
    a.punch(a.opp, Boxer.HOOK, SystemClock.uptimeMillis());
    play(900);
    // A blocked hook takes 10 × 0.25 = 2.5, leaving 97.5.
    assertEquals(97.5f, a.me.hp, 0.01);
    touch("BLOCK", MotionEvent.ACTION_UP);
    assertEquals("", a.hud.status);
    control("LEFT").performClick();
    a.punch(a.opp, Boxer.JAB, SystemClock.uptimeMillis());
    play(700);
    // The jab arrives within the dodge window, so HP stays at 97.5.
    assertEquals(97.5f, a.me.hp, 0.01);
  }

  @Test public void aTiredPunchIsRefusedUntilStaminaRefills() {
    // 5 stamina is below the uppercut's cost of 26.
    a.me.stamina = 5;
    control("UPPER").performClick();
    assertEquals(Boxer.NONE, a.me.boxer.punch);
    assertEquals("TOO TIRED", a.hud.status);
    // Three seconds at 12 per second refill 36, giving 41, and TIRED_MS has also passed.
    play(3000);
    assertEquals("", a.hud.status);
    control("UPPER").performClick();
    assertEquals(Boxer.UPPER, a.me.boxer.punch);
  }

  @Test public void theOpponentFightsBack() {
    a.random = always(0);
    long before = a.hud.hurtStart;
    play(4000);
    assertTrue(a.me.hp < 100);
    assertNotEquals(before, a.hud.hurtStart);
  }

  @Test public void aKnockoutEndsTheMatchAndATapStartsTheNext() {
    // At 5 HP a single jab knocks the opponent out.
    a.opp.hp = 5;
    control("JAB").performClick();
    play(800);
    assertTrue(a.opp.boxer.koStart >= 0);
    assertTrue(a.me.boxer.winStart >= 0);
    assertEquals("YOU WIN", a.hud.centerText);
    assertTrue(a.hud.centerSub.startsWith("KNOCKOUT"));
    assertEquals("WINS  1 - 0", a.hud.scoreText);
    long thrown = a.me.boxer.punchStart;
    play(100);
    control("JAB").performClick();
    // After the match ends a press is ignored, so the last punch's start time is unchanged.
    assertEquals(thrown, a.me.boxer.punchStart);
    a.hud.performClick();
    assertEquals(-1, a.opp.boxer.koStart);
    assertEquals(100, a.hud.oppHp, 0);
    assertEquals("", a.hud.centerText);
    assertEquals("2:00", a.hud.timer);
    assertEquals("FIGHT!", a.hud.banner);
  }

  @Test public void timeRunningOutDecidesOnHp() {
    control("JAB").performClick();
    // With the opponent only blocking and never punching, the single early jab leaves it at 94
    // against 100, which wins on points; the second match has no hits and ends in a draw.
    play(MainActivity.MATCH_MS + 1000);
    assertEquals("0:00", a.hud.timer);
    assertEquals("YOU WIN", a.hud.centerText);
    a.hud.performClick();
    play(MainActivity.MATCH_MS + 1000);
    assertEquals("DRAW", a.hud.centerText);
    assertEquals("WINS  1 - 0", a.hud.scoreText);
  }
}
