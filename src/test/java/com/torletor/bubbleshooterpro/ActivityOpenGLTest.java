/*
 * Opens ActivityOpenGL and checks that its first frames set up the renderer and a single pointer.
 * It then drives touchPad with one press and three moves, and reads the pointer's stored position,
 * velocity and splat flag. One further 20 ms frame must consume the splat.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityOpenGLTest {

    /**
     * Down time and event time are both the current clock, so each event stands alone; recycle
     * hands it back to MotionEvent's pool after dispatch.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragOnTouchPadSplatsWithTheDragVelocity() {
        ActivityOpenGL activity = Robolectric.setupActivity(ActivityOpenGL.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the first frame compiled the programs, made the pointer and laid the seed splats
        assertTrue(activity.initialized);
        assertFalse(activity.needsInitialSplats);
        assertEquals(1, activity.pointers.size());

        View pad = activity.findViewById(R.id.touchPad);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 200);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 260);   // first scroll: press (random colour)
        touch(pad, MotionEvent.ACTION_MOVE, 104, 265);   // first drag: from the last stored position
        touch(pad, MotionEvent.ACTION_MOVE, 108, 270);   // drag: velocity 10 x the delta
        ActivityOpenGL.Pointer pointer = activity.pointers.get(0);
        assertTrue(pointer.isDown);
        assertTrue(pointer.needsSplat);
        assertTrue(pointer.color[2] <= 1f);
        assertEquals(108, pointer.x, 0);
        assertEquals(270, pointer.y, 0);
        // Velocity is ten times the last move's delta: 108 - 104 = 4 gives 40, and 270 - 265 = 5
        // gives 50.
        assertEquals(40, pointer.dx, 0);
        assertEquals(50, pointer.dy, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(pointer.needsSplat);   // the renderer splatted it
    }
}
