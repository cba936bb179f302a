// Stands in for the device's display (vsync) and each window's surface (android.view.ViewRootImpl), which Robolectric lacks: windows are drawn once a frame, as on a device.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewRootImpl;
import android.window.SurfaceSyncGroup;
import java.time.Duration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Under Robolectric's NATIVE graphics the window has no valid surface, so no View's onDraw ever
 * runs; and Robolectric's Choreographer runs each frame at once and moves
 * the clock on 15 ms, so a view that invalidates itself would never let the looper idle. Here the
 * window's traversals draw its views into a bitmap of its size, as the display's surface would. Up
 * to the window's first frame (setup() lays it out at once, as Robolectric does) nothing is drawn;
 * the first frame, on the next multiple of 16 ms of the main looper's clock, draws it and makes the
 * Choreographer wait for vsync from then on, a vsync each 16 ms (the GL stand-in's frames fall on
 * the same multiples). So idling the main looper for N ms runs a screen as a device would for N ms:
 * a view that invalidates itself in onDraw is drawn once a frame, animators step once a frame, and
 * messages posted while a traversal is pending wait for it behind its sync barrier. In LEGACY
 * graphics the window is never shown, so nothing is drawn and Robolectric runs as it does without
 * this shadow.
 */
@Implements(ViewRootImpl.class)
public class WindowShadow extends ShadowViewRootImpl {
    static final long FRAME_MS = 16;

    private final Handler handler = Handler.createAsync(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private boolean ticking;
    private Bitmap bitmap;
    private Canvas canvas;

    /** The time of the next frame on the main looper's clock. */
    static long nextFrame() {
        return (SystemClock.uptimeMillis() / FRAME_MS + 1) * FRAME_MS;
    }

    @Implementation(minSdk = 35)
    protected boolean draw(boolean fullRedrawNeeded, SurfaceSyncGroup group, boolean syncBuffer) {
        if (!ticking) {
            ticking = true;
            handler.postAtTime(tick, nextFrame());
        }
        if (ShadowChoreographer.isPaused()) drawWindow();
        return false;
    }

    /**
     * The display's refresh, on each frame while the window is attached: the looper's clock stops
     * there, so a vsync the Choreographer waits for comes on time. The first one draws the window
     * and makes the Choreographer wait for vsync from then on.
     */
    private void tick() {
        View view = realObject.getView();
        if (view == null || !view.isAttachedToWindow()) {
            ticking = false;
            return;
        }
        handler.postAtTime(tick, nextFrame());
        if (!ShadowChoreographer.isPaused()) {
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
            ShadowChoreographer.setPaused(true);
            drawWindow();
        }
    }

    private void drawWindow() {
        View view = realObject.getView();
        if (view == null || !view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0) return;
        if (bitmap == null || bitmap.getWidth() != view.getWidth() || bitmap.getHeight() != view.getHeight()) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        ReflectionHelpers.setField(ReflectionHelpers.getField(realObject, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        view.getViewTreeObserver().dispatchOnDraw();
        view.draw(canvas);
    }
}
