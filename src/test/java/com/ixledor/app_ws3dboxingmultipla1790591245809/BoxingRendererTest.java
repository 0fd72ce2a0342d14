/*
 * Builds the activity under Robolectric and calls the renderer's surface callbacks by hand with
 * null GL arguments. It checks that both boxers record a frame and that a hook started 5 s earlier
 * has been cleared by the time the frame is drawn.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxingRendererTest {
  @Test public void drawsAFrameOfBothBoxers() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A punch long over is cleared by the boxer's own draw.
    a.me.boxer.startPunch(Boxer.HOOK, SystemClock.uptimeMillis() - 5000);
    // The callbacks run in the order GLSurfaceView uses: created, then changed, then draw.
    a.renderer.onSurfaceCreated(null, null);
    a.renderer.onSurfaceChanged(null, 800, 480);
    a.renderer.onDrawFrame(null);
    assertNotEquals(0, a.me.boxer.lastFrame);
    assertNotEquals(0, a.opp.boxer.lastFrame);
    assertEquals(Boxer.NONE, a.me.boxer.punch);
  }
}
