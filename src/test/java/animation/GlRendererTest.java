/*
 * Checks that GlRenderer works out the quad scale again when the surface size changes. A shadow of
 * GLES20 stores the values of each glUniform4f call, so the test can read what drawQuad sends.
 */
package animation;

import static org.junit.Assert.*;

import android.app.Activity;
import android.opengl.GLES20;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRendererTest.Uniforms.class)
public class GlRendererTest {

    /** GL calls do nothing here, so the vec4 uniforms drawQuad sends are recorded instead. */
    @Implements(GLES20.class)
    public static class Uniforms {
        /**
         * The list is static so the shadow and the test see the same record.
         */
        static final List<float[]> sent = new ArrayList<>();

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            sent.add(new float[] {x, y, z, w});
        }
    }

    @Test
    public void aResizedSurfaceGetsTheNewQuadScaleForTheSameRect() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ViewUtils.baseDir = activity.getFilesDir();
        GlRenderer.SurfaceRenderer surface = new GlRenderer(new FrameLayout(activity)).new SurfaceRenderer();
        // drawQuad is called right after this, so the static program is set by hand first.
        GlRenderer.spriteProgram = new GlRenderer.SpriteProgram();
        // The first draw, at 100 by 200, sets a scale that the draw after the resize must not
        // reuse.
        surface.onSurfaceChanged(null, 100, 200);
        GlRenderer.drawQuad(1, 0, 0, 20, 20, 0, -1, false, 0);
        // Clearing here means only the draw after the resize is checked.
        Uniforms.sent.clear();
        surface.onSurfaceChanged(null, 200, 100);   // turned to landscape
        GlRenderer.drawQuad(1, 0, 0, 20, 20, 0, -1, false, 0);
        // One vec4 per drawQuad. At 200 by 100, a 20-pixel square is 20 / 100 = 0.2 across and 20
        // / 50 = 0.4 up, with y negated because GL's y axis points up.
        assertEquals(1, Uniforms.sent.size());
        assertArrayEquals(new float[] {0.2f, -0.4f, 0, 0}, Uniforms.sent.get(0), 0.0001f);
    }
}
