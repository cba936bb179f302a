package com.torletor.bubbleshooterpro;

import static com.torletor.bubbleshooterpro.ActivityTestingParticleSystemTest.idle;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import animation.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The particle screen's capture rectangle: the preview image moved and resized in its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ParticleCaptureRectTest {

    /** A finger pressed at the first point of the panel and moved through the others. */
    static void drag(View panel, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2)
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
    }

    @Test
    public void thePreviewResizedPastThePanelIsCutToItAndStaysInside() {
        ActivityTestingParticleSystem activity = ActivityTestingParticleSystemTest.open();
        activity.findViewById(R.id.imageCapture).performClick();
        idle(100);
        View panel = activity.findViewById(R.id.rectDragPanel);
        View image = activity.previewImage;
        float x = image.getX() + image.getWidth() / 2f, bottom = image.getY() + image.getHeight();
        int height = panel.getHeight();
        // the bottom edge grows the image around its centre, here to more than the panel's height
        drag(panel, x, bottom, x, bottom + 50, x, height - 10);
        assertEquals(height, ViewUtils.getViewHeight(image));
        assertEquals(0, image.getY(), 0);
    }
}
