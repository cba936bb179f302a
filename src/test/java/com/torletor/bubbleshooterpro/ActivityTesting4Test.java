/*
 * Checks that the ActivityTesting4 panel animates on a 20 ms tick: the flyer node must move in
 * every tick, and the jet-fire node's frame index must change across twenty draws. Each step
 * sleeps 20 ms of wall clock and also idles the looper 20 ms, so the tick sees time pass on both
 * clocks.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import animation.SpriteNode;
import animation.Vector2;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import drawing.PanelDrawListener;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTesting4Test {

    @Test
    public void theFlyerFliesItsSequenceOnA20msTickWithTheJetFireSprite() throws Exception {
        ActivityTesting4 activity = Robolectric.setupActivity(ActivityTesting4.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        MyDrawingPanel panel = activity.findViewById(R.id.drawingPanel);
        // The scene's root comes through drawListener cast to PanelDrawListener, and both nodes
        // are found in it by layout id.
        SpriteNode root = ((PanelDrawListener) panel.drawListener).root;
        SpriteNode flyer = root.findById(R.id.flyer06Layout), flame = root.findById(R.id.imageView1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        Set<Integer> frames = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            Vector2 before = new Vector2(flyer.transform.position);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertFalse(before.isSame(flyer.transform.position));   // a tick in every 20 ms
            panel.draw(canvas);
            frames.add(flame.frameIndex);
        }
        // More than three distinct indices over 20 draws shows the sheet advancing, not stuck on
        // one frame.
        assertTrue(frames.size() > 3);   // the jet-fire sheet plays its frames on the panel
    }
}
