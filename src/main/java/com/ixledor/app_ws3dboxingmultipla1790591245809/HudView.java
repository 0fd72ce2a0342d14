/*
 * Draws a 2D overlay above the game from plain fields that the owner writes, plus three timed
 * effects (floating text, banner, hit flash) that floater, banner and hurt start with an
 * uptimeMillis timestamp. onDraw paints its layers in a fixed order with one shared Paint. Each
 * layer that changes the shadow, alignment or shader puts it back before the next layer runs.
 * Writing the plain fields does not schedule a redraw, but the three effect methods call
 * invalidate. While any effect is still running, onDraw requests another frame, so animation stops
 * by itself once all effects have expired.
 */
package com.ixledor.app_ws3dboxingmultipla1790591245809;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

/**
 * 2D heads-up overlay: per-fighter HP/stamina bars, names, a match timer, a score line,
 * a status pill, floating combat text, a red flash when you get hit, and big center text.
 */
public final class HudView extends View {
    /**
     * Pixels per dp from the display density; every size and offset below is multiplied by it.
     */
    private final float dp;
    /**
     * The only Paint in the view; each draw step sets the text size, color, alignment and shadow
     * it needs, so the order of setter calls matters.
     */
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    // state set by the owner before redraws
    String myName = "You", oppName = "Opponent";
    /**
     * HP and stamina use a 0..100 scale; they are divided by 100 for the bars, which clamp to
     * 0..1, and HP is rounded for its label.
     */
    float myHp = 100, oppHp = 100;
    float mySt = 100, oppSt = 100;
    String timer = "2:00";
    String scoreText = "";
    String centerText = "";    // big result text
    String centerSub = "";     // small line under it
    String status = "";
    int statusColor = 0xFF888888;
    String banner = "";        // big mid-match banner
    long bannerStart;
    /**
     * Starts far in the past, so the first frames compute a flash progress well above 1 and show
     * no flash.
     */
    long hurtStart = -100000;  // red-flash vignette when you get hit

    /**
     * One floating-text entry; mine selects the size and screen side, and start drives its 900 ms
     * fade and rise.
     */
    private static final class Floater {
        String text; int color; long start; boolean mine;
    }
    private final ArrayList<Floater> floaters = new ArrayList<>();

    public HudView(Context ctx) {
        super(ctx);
        dp = ctx.getResources().getDisplayMetrics().density;
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    /**
     * opponent=true is stored as mine=false; at most six entries are kept, so a seventh drops the
     * oldest at index 0.
     */
    void floater(String text, int color, boolean opponent) {
        Floater f = new Floater();
        f.text = text; f.color = color;
        f.start = SystemClock.uptimeMillis(); f.mine = !opponent;
        floaters.add(f);
        if (floaters.size() > 6) floaters.remove(0);
        invalidate();
    }

    /**
     * Restarts the 1.4 s banner animation; onDraw clears banner once it has run out.
     */
    void banner(String s) { banner = s; bannerStart = SystemClock.uptimeMillis(); invalidate(); }

    /**
     * Restarts the 350 ms red flash.
     */
    void hurt() { hurtStart = SystemClock.uptimeMillis(); invalidate(); }

    @Override protected void onDraw(Canvas c) {
        // One timestamp serves every effect in this frame; more records whether any effect still
        // needs another frame.
        final long now = SystemClock.uptimeMillis();
        boolean more = false;
        final float W = getWidth(), H = getHeight();

        // --- red hit-flash vignette ---
        float k = (now - hurtStart) / 350f;
        // k is flash progress over 350 ms, and the red edge alpha falls linearly from 150, e.g.
        // 175 ms in gives k=0.5 and alpha 75; a negative k (start in the future) draws nothing.
        if (k >= 0f && k < 1f) {
            // Transparent out to 45% of the radius, then red toward the corners, which makes a
            // vignette.
            p.setShader(new RadialGradient(W / 2f, H / 2f, Math.max(W, H) * 0.7f,
                    new int[]{0x00000000, Color.argb((int) (150 * (1f - k)), 220, 0, 0)},
                    new float[]{0.45f, 1f}, Shader.TileMode.CLAMP));
            c.drawRect(0, 0, W, H, p);
            p.setShader(null);
            more = true;
        }

        // --- top bars ---
        float pad = 12 * dp, barH = 16 * dp, topY = 36 * dp, gap = 76 * dp;
        // Both HP bars share the width left after the side padding and a central gap for the
        // timer, e.g. W=1080 at dp=3 gives (1080-72-228)/2 = 390 px each.
        float barW = (W - 2 * pad - gap) / 2f;
        drawBar(c, pad, topY, barW, barH, myHp / 100f, Color.rgb(255, 70, 60),
                Color.rgb(160, 0, 20), false);
        // The opponent bar is anchored to the right edge and drains toward it.
        drawBar(c, W - pad - barW, topY, barW, barH, oppHp / 100f, Color.rgb(70, 140, 255),
                Color.rgb(10, 40, 170), true);
        // stamina bars (thin, under HP)
        drawBar(c, pad, topY + barH + 5 * dp, barW * 0.75f, 6 * dp, mySt / 100f,
                Color.rgb(255, 214, 64), Color.rgb(200, 140, 0), false);
        // Stamina bars are three quarters of the HP bar width; the opponent's is right-aligned
        // too.
        drawBar(c, W - pad - barW * 0.75f, topY + barH + 5 * dp, barW * 0.75f, 6 * dp,
                oppSt / 100f, Color.rgb(255, 214, 64), Color.rgb(200, 140, 0), true);

        // names + hp number
        p.setTextSize(14 * dp);
        // Default text shadow; sections that change it restore this value afterwards.
        p.setShadowLayer(3 * dp, 0, 1 * dp, 0xFF000000);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);
        c.drawText(ellipsize(myName) + "  " + Math.round(myHp), pad, topY - 6 * dp, p);
        p.setTextAlign(Paint.Align.RIGHT);
        c.drawText(Math.round(oppHp) + "  " + ellipsize(oppName), W - pad, topY - 6 * dp, p);
        p.setTextAlign(Paint.Align.CENTER);

        // timer + scoreboard center top
        p.setTextSize(24 * dp);
        p.setColor(Color.rgb(255, 225, 120));
        // Center alignment from the line above puts the timer in the gap between the bars.
        c.drawText(timer, W / 2f, topY + barH, p);
        if (scoreText.length() > 0) {
            p.setTextSize(12 * dp);
            p.setColor(Color.rgb(230, 230, 245));
            c.drawText(scoreText, W / 2f, topY + barH + 17 * dp, p);
        }

        // status line under my bar
        if (status.length() > 0) {
            p.setTextSize(12 * dp);
            // The pill is the text width plus 8 dp on each side and 22 dp tall, and the text
            // baseline sits 6 dp above its bottom.
            float tw = p.measureText(status) + 16 * dp;
            RectF r = new RectF(pad, topY + barH + 12 * dp,
                    pad + tw, topY + barH + 12 * dp + 22 * dp);
            // The pill is drawn without a shadow, and center alignment and the default shadow are
            // restored after it.
            p.clearShadowLayer();
            p.setColor(0xAA000000);
            c.drawRoundRect(r, 11 * dp, 11 * dp, p);
            p.setColor(statusColor);
            p.setTextAlign(Paint.Align.LEFT);
            c.drawText(status, pad + 8 * dp, r.bottom - 6 * dp, p);
            p.setTextAlign(Paint.Align.CENTER);
            p.setShadowLayer(3 * dp, 0, 1 * dp, 0xFF000000);
        }

        // --- floating combat text ---
        for (int i = floaters.size() - 1; i >= 0; i--) {
            Floater f = floaters.get(i);
            float t = (now - f.start) / 900f;
            // Expired entries, or ones whose start is in the future, are removed instead of drawn.
            if (t >= 1f || t < 0f) { floaters.remove(i); continue; }
            more = true;
            p.setTextSize((f.mine ? 22 : 26) * dp);
            // Alpha follows 1-t², so the text stays nearly opaque early and fades fast at the end:
            // t=0.5 gives 191.
            p.setColor(Color.argb((int)(255 * (1f - t * t)),
                    Color.red(f.color), Color.green(f.color), Color.blue(f.color)));
            float x = f.mine ? W * 0.34f : W * 0.58f;
            // Own text sits left and lower, the opponent's right and higher; both rise 60 dp over
            // their lifetime.
            float y = (f.mine ? H * 0.62f : H * 0.38f) - t * 60 * dp;
            c.drawText(f.text, x, y, p);
        }

        // --- center result text ---
        if (centerText.length() > 0) {
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(40 * dp);
            p.setColor(Color.rgb(255, 210, 60));
            p.setShadowLayer(8 * dp, 0, 3 * dp, Color.argb(255, 120, 0, 0));
            c.drawText(centerText, W / 2f, H * 0.34f, p);
            if (centerSub.length() > 0) {
                p.setTextSize(20 * dp);
                p.setColor(Color.WHITE);
                p.setShadowLayer(4 * dp, 0, 1 * dp, 0xFF000000);
                c.drawText(centerSub, W / 2f, H * 0.34f + 32 * dp, p);
            }
            p.setShadowLayer(3 * dp, 0, 1 * dp, 0xFF000000);
        }

        // --- mid-match banner ---
        if (banner.length() > 0) {
            float bt = (now - bannerStart) / 1400f;
            if (bt < 1f) {
                more = true;
                // Pop-in scale grows from 0.6 to 1 during the first 15% (about 210 ms), e.g.
                // bt=0.075 gives 0.8.
                float bs = bt < 0.15f ? 0.6f + (bt / 0.15f) * 0.4f : 1f;   // pop-in
                // Alpha stays 255 until 75% of the run, then falls linearly to 0, e.g. bt=0.875
                // gives 127.
                int ba = bt > 0.75f ? (int)(255 * (1f - (bt - 0.75f) / 0.25f)) : 255;
                p.setTextSize(64 * dp * bs);
                p.setColor(Color.argb(ba, 255, 210, 60));
                p.setShadowLayer(8 * dp, 0, 3 * dp, Color.argb(ba, 120, 0, 0));
                c.drawText(banner, W / 2f, H * 0.42f, p);
                p.setShadowLayer(3 * dp, 0, 1 * dp, 0xFF000000);
            } else {
                // Emptying banner ends the effect, so later frames skip this block.
                banner = "";
            }
        }
        p.clearShadowLayer();
        // Another frame is requested only while a flash, floater or banner is still active.
        if (more) postInvalidateOnAnimation();
    }

    private String ellipsize(String s) {
        if (s == null) return "";
        // Names longer than 14 characters keep 13 plus an ellipsis, so the result is at most 14
        // characters.
        return s.length() > 14 ? s.substring(0, 13) + "\u2026" : s;
    }

    private void drawBar(Canvas c, float x, float y, float w, float h, float frac,
                         int colTop, int colBot, boolean fillRightToLeft) {
        // Clamping keeps values outside 0..100 inside the track.
        frac = Math.max(0f, Math.min(1f, frac));
        p.clearShadowLayer();
        p.setColor(0xAA000000);
        // The dark track extends 2 dp past the fill on every side, and a radius of half the height
        // gives round ends.
        c.drawRoundRect(new RectF(x - 2 * dp, y - 2 * dp, x + w + 2 * dp, y + h + 2 * dp),
                h / 2, h / 2, p);
        float fw = w * frac;
        // A fill under half a pixel is skipped.
        if (fw > 0.5f) {
            RectF fr = fillRightToLeft
                    ? new RectF(x + w - fw, y, x + w, y + h)
                    : new RectF(x, y, x + fw, y + h);
            // Vertical gradient from colTop at the bar's top edge to colBot at its bottom.
            p.setShader(new LinearGradient(0, y, 0, y + h, colTop, colBot, Shader.TileMode.CLAMP));
            c.drawRoundRect(fr, h / 2, h / 2, p);
            p.setShader(null);
        }
        // Restores the default text shadow that the calling code relies on for the text drawn
        // next.
        p.setShadowLayer(3 * dp, 0, 1 * dp, 0xFF000000);
    }
}
