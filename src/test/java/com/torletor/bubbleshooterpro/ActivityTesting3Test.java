/*
 * Sets up ActivityTesting3, checks that its physics world holds the expected colliders, then plays
 * a sling gesture on layoutRoot. The finger presses on the ball, pulls it down to arm the drag and
 * grow the rod, then flicks up past the ball and releases. The ball must travel up and later head
 * back down while still above its start, with the looper run in 33 ms frames.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import animation.ViewUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTesting3Test {

    /**
     * The event time is down plus at, so a gesture keeps its own 10 ms spacing whatever the
     * looper's clock reads.
     */
    static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingTheHandleAndFlingingLaunchesTheBall() {
        ActivityTesting3 activity = Robolectric.setupActivity(ActivityTesting3.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // ball, ring, second ball, the four bounds and fifteen boxes
        long boxes = activity.bubbleSimulation.ballsById.values().stream().filter(c -> c.tag.equals("box")).count();
        assertEquals(15, boxes);
        // The 22 colliders are three bodies, four bounds and fifteen boxes.
        assertEquals(22, activity.bubbleSimulation.ballsById.size());

        View board = activity.layoutRoot;
        float bx = ViewUtils.getCenterX(activity.slingBall), by = ViewUtils.getCenterY(activity.slingBall);
        long t = SystemClock.uptimeMillis();
        touch(board, t, 0, MotionEvent.ACTION_DOWN, bx, by);
        touch(board, t, 10, MotionEvent.ACTION_MOVE, bx, by + 40);
        touch(board, t, 20, MotionEvent.ACTION_MOVE, bx, by + 80);
        assertTrue(activity.dragArmed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertNotNull(activity.slingRod);   // the rod between ball and handle
        touch(board, t, 30, MotionEvent.ACTION_MOVE, bx, by - 100);
        touch(board, t, 40, MotionEvent.ACTION_UP, bx, by - 100);
        assertFalse(activity.dragArmed);
        assertNull(activity.slingRod);
        // A negative posY displacement means the release sent the ball upward.
        assertTrue(activity.ballCollider.displacement.posY < 0);

        // the ball flies up, bounces off the top bound and comes back down
        for (int i = 0; i < 90 && activity.ballCollider.displacement.posY < 0; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        assertTrue(activity.ballCollider.displacement.posY > 0);
        assertTrue(ViewUtils.getCenterY(activity.slingBall) < by);
    }
}
