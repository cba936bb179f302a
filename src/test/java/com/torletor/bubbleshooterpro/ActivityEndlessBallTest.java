package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import com.torletor.bubbleshooterpro.Share.EndlessBallView;

import java.time.Duration;

import org.jbox2d.common.Vec2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityEndlessBallTest {

    @Test
    public void ballsMoveOneWorldStepPerFrame() {
        ActivityEndlessBall activity = Robolectric.setupActivity(ActivityEndlessBall.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EndlessBallView view = (EndlessBallView) root.getChildAt(0);
        assertEquals(5, view.balls.size());
        Vec2 start = view.currentBall.getPosition().clone();

        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // one world step per frame: the step that moved the ball began where the frame found it
        assertEquals(start, view.currentBall.m_sweep.c0);
        assertNotEquals(start, view.currentBall.getPosition());
        for (int i = 0; i < 600; i++) view.draw(canvas);
        // zero gravity, elastic walls: the ball stays in the box and keeps moving
        Vec2 p = view.currentBall.getPosition();
        assertTrue(p.x > 0 && p.x < view.worldWidth && p.y > 0 && p.y < view.worldHeight);
        assertTrue(view.currentBall.getLinearVelocity().length() > 10);

        // a later layout pass rebuilds the box with the same balls, not five more
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(5, view.balls.size());
    }
}
