// Stands in for the GL thread of android.opengl.GLSurfaceView, which cannot run under Robolectric (no EGL): it drives the view's Renderer from the main looper.
package host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Once the view is attached, resumed and laid out, the renderer gets onSurfaceCreated, then
 * onSurfaceChanged with the view's size (again whenever it changes), then onDrawFrame once a frame,
 * every 16 ms of the main looper's clock, on the same frames as WindowShadow draws the windows.
 * Pausing or detaching loses the surface, as it does on a device, so the next frame creates it
 * again. queueEvent runs on the same thread.
 */
@Implements(GLSurfaceView.class)
public class GlSurfaceShadow extends ShadowSurfaceView {
    @RealObject private GLSurfaceView view;
    private final Handler handler = Handler.createAsync(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused, created, dirty = true;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.postAtTime(frame, WindowShadow.nextFrame());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(frame);
                created = false;
            }
        });
        if (view.isAttachedToWindow()) handler.postAtTime(frame, WindowShadow.nextFrame());
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected void requestRender() {
        dirty = true;
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        handler.post(r);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        created = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        dirty = true;
    }

    private void frame() {
        handler.postAtTime(frame, WindowShadow.nextFrame());
        if (paused || view.getWidth() == 0 || view.getHeight() == 0) return;
        if (!created) {
            created = true;
            width = height = 0;
            renderer.onSurfaceCreated(null, null);
        }
        if (width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
            dirty = true;
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || dirty) {
            dirty = false;
            renderer.onDrawFrame(null);
        }
    }
}
