/*
 * Feeds gestures into the first entry of ActivityOpenGL.pointers, which must exist. A press marks
 * it down with a random color, a drag stores the new position and a tenfold movement delta and
 * requests a splat while it is down, and fling end lifts it. Taps and double taps do nothing.
 */
package com.torletor.bubbleshooterpro;

import animation.GestureHandler;

public final class OpenGLTouchListener implements GestureHandler.Callbacks {
    public final ActivityOpenGL activity;

    public OpenGLTouchListener(ActivityOpenGL activity){
        this.activity=activity;
    }

    @Override
    public final void onPress(int x, int y) {
        ActivityOpenGL.Pointer pointer = activity.pointers.get(0);
        pointer.isDown = true;
        pointer.color = ActivityOpenGL.randomColor();
    }
    @Override
    public final void onDoubleTapped() {
  
    }
    @Override
    public final void onTapUp(int x, int y) {

    }
    @Override
    public final void onSingleTap(int x, int y) {

    }

    @Override
    public final void onDrag(int x, int y) {
        ActivityOpenGL.Pointer pointer = activity.pointers.get(0);
        // A splat is requested only while the pointer is down, so a drag after fling end requests
        // none.
        pointer.needsSplat = pointer.isDown;
        // The deltas use the old position, so they must be computed before x and y are
        // overwritten. Example: moving from x 100 to 104 gives dx 40.
        pointer.dx = (x - pointer.x) * 10;
        pointer.dy = (y - pointer.y) * 10;
        pointer.x = x;
        pointer.y = y;
    }

    @Override
    public final void onFlingEnd(float velocity, int x, int y) {
        activity.pointers.get(0).isDown = false;
    }
}
