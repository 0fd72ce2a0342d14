package com.ixledor.app_ws3dboxingmultipla1790591245809;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: the host part that runs MainActivity under Robolectric. Each word presses
 * the control with that word (BLOCK stays held until the next word, TAP taps the screen), each
 * number lets that many seconds of play pass; the HUD is printed after every step and the window
 * is saved to target/screen.png at the end.
 */
public final class Play {
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    // Robolectric loads the test class again in its own class loader, so the steps go by property.
    System.setProperty("play.steps", String.join(" ", args));
    Result result = new JUnitCore().run(Request.method(Match.class, "play"));
    for (Failure f : result.getFailures()) System.out.println(f.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w800dp-h400dp-land")
  public static class Match {
    private long shown;

    @Test public void play() throws Exception {
      MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
      View window = a.getWindow().getDecorView(), held = null;
      print(a, "start");
      for (String step : System.getProperty("play.steps").split("\\s+")) {
        if (step.isEmpty()) continue;
        if (step.matches("\\d+(\\.\\d+)?")) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(step) * 1000)));
        } else {
          if (held != null) { touch(held, MotionEvent.ACTION_UP); held = null; }
          View control = step.equalsIgnoreCase("TAP") ? a.hud : window.findViewWithTag(step.toUpperCase());
          if (control == null) { System.out.println("no control " + step); continue; }
          if ("BLOCK".equals(control.getTag())) touch(held = control, MotionEvent.ACTION_DOWN);
          else control.performClick();
          shadowOf(Looper.getMainLooper()).idle();
        }
        print(a, step);
      }
      Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(shot));
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: target/screen.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }

    private static void touch(View v, int action) {
      long t = SystemClock.uptimeMillis();
      v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** The HUD's state, with the floaters that came up since the last print. */
    private void print(MainActivity a, String step) throws Exception {
      HudView h = a.hud;
      StringBuilder floaters = new StringBuilder();
      Field list = HudView.class.getDeclaredField("floaters");
      list.setAccessible(true);
      for (Object f : (List<?>) list.get(h)) {
        Field text = f.getClass().getDeclaredField("text"), start = f.getClass().getDeclaredField("start");
        text.setAccessible(true); start.setAccessible(true);
        if (start.getLong(f) > shown) floaters.append(floaters.length() > 0 ? ", " : "").append(text.get(f));
      }
      shown = SystemClock.uptimeMillis();
      System.out.printf("%-6s %s | %s hp %3.0f st %3.0f | %s hp %3.0f st %3.0f | status: %s | floaters: %s | centre: %s %s | %s%n",
          step, h.timer, h.myName, h.myHp, h.mySt, h.oppName, h.oppHp, h.oppSt, h.status.isEmpty() ? "-" : h.status,
          floaters.length() > 0 ? floaters : "-", h.centerText.isEmpty() ? "-" : h.centerText, h.centerSub, h.scoreText);
    }
  }
}
