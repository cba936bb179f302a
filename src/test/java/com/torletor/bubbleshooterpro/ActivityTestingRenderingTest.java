package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTestingRenderingTest {

    @Test
    public void particlesMoveAndBlendEveryTick() throws Exception {
        ActivityTestingRendering activity = Robolectric.setupActivity(ActivityTestingRendering.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(activity.spawnRate, activity.particles.size());
        assertEquals(activity.drawingPanel.getWidth(), activity.frameBitmap.getWidth());
        ActivityTestingRendering.Particle p = activity.particles.get(0);
        float x = p.x = 100;   // away from the right edge, where a particle starts again at random

        Canvas canvas = new Canvas(Bitmap.createBitmap(activity.frameWidth, activity.frameHeight, Bitmap.Config.ARGB_8888));
        Thread.sleep(50);
        activity.drawingPanel.draw(canvas);
        assertEquals(x + 3f, p.x, 0.001f);
        activity.drawingPanel.draw(canvas);   // a frame within the 45 ms only shows the buffer again
        assertEquals(x + 3f, p.x, 0.001f);
        // the sprite is blended into the buffer around its centre
        int centre = (int) p.y * activity.frameWidth + (int) p.x;
        assertNotEquals(activity.backgroundPixels[centre], activity.pixelBuffer[centre]);
    }
}
