/*
 * Turns touch events on one view into calls on a Callbacks listener. The constructor attaches a
 * GestureDetectorCompat to the view's touch stream, and the detector calls back into this class.
 * Each callback reads the event point, truncated to whole pixels, and forwards it to the listener.
 * downX and downY carry state between callbacks, with -1 meaning no press is in progress. onScroll
 * reads that state to tell the start of a drag from its later steps.
 */
package animation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public final class GestureHandler implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    public View view;
    public Callbacks listener;

    public interface Callbacks {
        void onDoubleTapped();
        void onTapUp(int x, int y);
        void onSingleTap(int x, int y);
        void onPress(int x, int y);
        void onDrag(int x, int y);
        void onFlingEnd(float startX, int x, int y);
    }

    /**
     * Last reported press point in view pixels; -1 in either coordinate means no press is in
     * progress.
     */
    public int downX;
    public int downY;

    {
        downX = -1;
        downY = -1;
    }

    public GestureHandler(View view, Callbacks listener) {
        this.view = view;
        this.listener = listener;

        Context c = view.getContext();
        detector = new GestureDetectorCompat(c, this);

        // disable long presses on the underlying detector.
        detector.setIsLongpressEnabled(false);

        // forward touch listening
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));

        ViewUtils.setOnClickAction(view, () -> {
        });
    }

    public GestureDetectorCompat detector;

    @Override
    public boolean onDown(MotionEvent e) {
        // The press is reported and then cleared to -1, so the first onScroll of a drag reports
        // onPress a second time from e1. For example, with a down at (10,20) and a move to
        // (15,20), the listener sees onPress(10,20) from here, onPress(10,20) again from onScroll,
        // then onDrag for each later move.
        this.downX = (int) e.getX();
        this.downY = (int) e.getY();
        listener.onPress(downX, downY);
        this.downX = -1;
        this.downY = -1;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.downX = -1;
        this.downY = -1;
        listener.onDoubleTapped();
        return false;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        this.downX = -1;
        this.downY = -1;
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The cast truncates before widening back to float, so an x of 12.7 arrives as 12.0.
        float startX = (int) e1.getX();

        this.downX = (int) e2.getX();
        this.downY = (int) e2.getY();
        listener.onFlingEnd(startX, downX, downY);

        this.downX = -1;
        this.downY = -1;

        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        this.downX = -1;
        this.downY = -1;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With -1 in either field, this scroll is treated as the start of the gesture. Its down
        // point becomes the press, and every later scroll reports e2 as a drag point.
        if (this.downX == -1 || this.downY == -1) {
            this.downX = (int) e1.getX();
            this.downY = (int) e1.getY();
            listener.onPress(downX, downY);
        }
        else {
            int x = (int) e2.getX();
            int y = (int) e2.getY();
            listener.onDrag(x, y);
        }

        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Unlike most of these callbacks, this one leaves the tap point stored. The next gesture's
        // onDown clears it to -1.
        this.downX = (int) e.getX();
        this.downY = (int) e.getY();
        listener.onSingleTap(downX, downY);
        return false;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.downX = (int) e.getX();
        this.downY = (int) e.getY();
        listener.onTapUp(downX, downY);
        this.downX = -1;
        this.downY = -1;
        return false;
    }
}
