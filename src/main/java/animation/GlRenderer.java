/*
 * Draws textured, colored, rotated quads on an OpenGL ES 3 surface through one shared sprite
 * shader, taking rectangles in surface pixels with a top-left origin. State is mostly static: the
 * program, surface size, aspect ratio, uploaded textures, and the uniform values last sent, which
 * drawQuad compares so it uploads only changes. The renderer on the GL thread records the surface
 * size in onSurfaceChanged and hands each frame to frameAction. Within a frame, clearAndDraw must
 * precede drawQuad or drawRects, since it makes the program current and binds the quad's vertex
 * attributes; create sizes the host layout, and destroySurface releases everything.
 */
package animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.ViewGroup;

import app.tasks.UiActionTask;

import com.torletor.bubbleshooterpro.R;

import app.base.AppActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer {
    /**
     * A GLSurfaceView tied to this renderer instance; its SurfaceRenderer reads the outer
     * instance's activity when the surface first gets a size.
     */
    public final class GameSurfaceView extends GLSurfaceView {
        public GameSurfaceView(Activity context) {
            super(context);

            // Version 3 is needed because both shader sources declare "#version 300 es", which an
            // ES 2 context would not compile.
            this.setEGLContextClientVersion(3);
            this.setRenderer(new SurfaceRenderer());
            // Continuous mode makes the rendering thread call onDrawFrame over and over rather
            // than only on requestRender.
            this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /**
     * Holds the handles of one linked program and its two shaders, plus lookup tables of the
     * program's active uniforms and attributes, which link fills.
     */
    public static class ShaderProgram {
        public int programId, vertexShader, fragmentShader;

        public ProgramLocations uniforms;
        public ProgramLocations attributes;

        /**
         * GL reads vertex data from direct buffers in native byte order; rewinding to position 0
         * makes it start at the first float. Eight floats give a 32-byte buffer.
         */
        public static FloatBuffer toBuffer(float[] v) {
            ByteBuffer bb = ByteBuffer.allocateDirect(v.length * Float.BYTES);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer buffer = bb.asFloatBuffer();
            buffer.put(v);
            buffer.position(0);
            return buffer;
        }

        /**
         * Returns the new shader handle, or -1 when compilation reports failure, after logging the
         * info log and deleting the shader.
         */
        public static int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            checkGlError();

            GLES20.glShaderSource(shader, source);
            checkGlError();

            GLES20.glCompileShader(shader);
            checkGlError();

            boolean success = true;
            int[] tmp = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, tmp, 0);
            if (tmp[0] == 0) {
                success = false;

                // Log the compile errors.
                ViewUtils.logMessage("Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));

                // Delete the shader.
                GLES20.glDeleteShader(shader);
            }

            if (!success)  shader = -1;  // Failed
            return shader;
        }

        /**
         * Compiles both stages, links them, makes the program current and then snapshots its
         * uniform and attribute locations; the snapshot has to come after linking because only a
         * linked program reports its active variables.
         */
        public final void link(String vertSource, String fragSource) {
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertSource);
            checkGlError();

            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragSource);
            checkGlError();

            // Link the vertex and fragment shaders into a shader program
            int success = 0;
            programId = GLES20.glCreateProgram();
            checkGlError();

            GLES20.glAttachShader(programId, vertexShader);
            checkGlError();

            GLES20.glAttachShader(programId, fragmentShader);
            checkGlError();

            GLES20.glLinkProgram(programId);
            checkGlError();

            success = 1;
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                success = 0;
                String msg = "Link error " + GLES20.glGetProgramInfoLog(programId);
                ViewUtils.logMessage(msg);
            }

            if (success == 0) {
                programId = -1;  // Failed
            }
            // Leaving the program current means later glUniform calls, which always apply to the
            // current program, reach it before clearAndDraw binds it again each frame.
            GLES20.glUseProgram(programId);
            checkGlError();

            uniforms = new ProgramLocations(programId, true);
            attributes = new ProgramLocations(programId, false);
        }
    }

    /**
     * Draws a unit square centred on the origin that the vertex shader stretches, rotates and
     * moves, so the vertex and texture coordinate buffers never change after construction.
     */
    public static final class SpriteProgram extends ShaderProgram {
        /**
         * Corners run top-left, bottom-left, bottom-right, top-right, so a four-vertex triangle
         * fan covers the square with two triangles.
         */
        public float[] vertices = {
                // x, y
                -0.5f, 0.5f,
                -0.5f, -0.5f,
                0.5f, -0.5f,
                0.5f, 0.5f,
        };

        /**
         * Each pair belongs to the vertex at the same index; the bottom vertices get t = 0, which
         * holds the bitmap's first row as texImage2D uploads it, and drawQuad's negative height
         * scale puts those vertices at the top of the screen.
         */
        public float[] texCoords = {
                0.0f, 1.0f, // Top-left corner
                0.0f, 0.0f, // Bottom-left corner

                1.0f, 0.0f, // Bottom-right corner
                1.0f, 1.0f, // Top-right corner
        };
        // toBuffer
        public FloatBuffer vertexBuffer, texCoordBuffer;

        public int positionLocation, texCoordLocation;

        public int positionUniform, dimensionsUniform, rotationUniform, aspectUniform;
        public int textureLocation, colorUniform;

        public SpriteProgram() {
            // The shader multiplies x by the aspect ratio before rotating and divides by it
            // afterwards, so rotation happens in square units and a turned sprite keeps its shape
            // on a non-square surface. At zero rotation the two cancel: with aspect 2 and
            // uDimensions.x 0.5, corner x 0.5 becomes 0.5 × 1 = 0.5, then 0.25, exactly 0.5 × 0.5.
            // uPosition then shifts the quad in clip space, and uDimensions.zw carry the tint flag
            // and strength to the fragment stage.
            String vertSource =
                    "#version 300 es\n" + "\n" +
                            "layout (location = 0) in vec4 aPosition;\n" +
                            "layout (location = 1) in vec2 aTextureCoord;\n" +
                            "\n" +
                            "uniform vec2 uPosition;      // (x, y) position\n" +
                            "uniform vec4 uDimensions;    // (width, height) (z, w) isTint, tintStrength\n" +

                            "uniform float uRotation;     // Rotation angle in radians\n" +
                            "uniform float uAspectRatio;  // Aspect ratio of the entire surface View (winWidth/winHeight)\n"
                            + "\n" +
                            "out vec2 v_TextureCoord;\n\n"

                            // Tint
                            + "out vec2 vTintInfo;\n\n"

                            + "void main() {\n" +
                            "    // Calculate the scaling factors for width and height\n" +
                            "        float scaleX = uDimensions.x * uAspectRatio;\n" +
                            "        float scaleY = uDimensions.y;\n" +
                            "\n" +
                            "        // Apply the scaling\n" +
                            "        vec2 scaledPosition = vec2(aPosition.x * scaleX, aPosition.y * scaleY);\n" +
                            "\n" +
                            "        // Calculate the rotation matrix components\n" +
                            "        float cosTheta = cos(uRotation);\n" +
                            "        float sinTheta = sin(uRotation);\n" +
                            "\n" +
                            "        // Apply the rotation\n" +
                            "        vec2 rotatedPosition = vec2(\n" +
                            "            scaledPosition.x * cosTheta - scaledPosition.y * sinTheta,\n" +
                            "            scaledPosition.x * sinTheta + scaledPosition.y * cosTheta\n" +
                            "        );\n" +
                            "\n\n" +
                            "        rotatedPosition.x *= 1.0 / uAspectRatio; // Aspect ratio\n" +
                            "        vec2 pos = uPosition.xy;\n" +
                            "        //pos.x *= uAspectRatio; // Aspect ratio\n" +
                            "\n" +
                            "        // Apply the translation\n" +
                            "        vec2 transformedPosition = rotatedPosition + pos.xy;\n" +
                            "\n" +
                            "        // Construct the final position vector\n" +
                            "        vec4 finalPosition = vec4(transformedPosition, aPosition.zw);\n\n" +

                            "    ////////////////////////////////////////////////\n" +
                            "    vTintInfo = uDimensions.zw;\n" +
                            "\n" +
                            "    // Pass the transformed position to the next stage\n" +
                            "    gl_Position = finalPosition;\n" +
                            "\n" +
                            "    // Pass the texture coordinates to the fragment shader\n" +
                            "    v_TextureCoord = aTextureCoord;\n" +
                            "}\n\n";

            // With tint flag 0 the sampled rgb is replaced by uColor, so the texture supplies only
            // the shape through its alpha; otherwise rgb blends linearly, e.g. texture red 1.0,
            // uColor red 0 and strength 0.25 give 0.75. Alpha is always the texture alpha times
            // uColor's alpha.
            String fragSource = "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "\n" +
                    "in vec2 v_TextureCoord;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec4 uColor; // Color to apply (RGBA)\n" +
                    "\n" +
                    "out vec4 FragColor;\n\n" +

                    // Tint
                    "in vec2 vTintInfo;\n"
                    + "\n" +
                    "void main() {\n" +
                    "     // Sample the texture using the provided texture coordinates\n" +
                    "     vec4 color = texture(uTexture, v_TextureCoord);\n" +
                    "\n" +
                    "    // Apply color and alpha - differentiate between full coloring and tint coloring\n" +
                    "    if (vTintInfo.x == 0.0) { // No tint\n" +
                    "        color.rbg = uColor.rbg;\n" +
                    "    } else { // Tint\n" +
                    "        color.rbg = color.rbg * (1.0 - vTintInfo.y) + uColor.rbg * vTintInfo.y;\n" +
                    "    }\n" +
                    "    color.a *= uColor.a;\n" +
                    "\n" +
                    "     // Set the alpha value from the texture's alpha channel\n" +
                    "     FragColor = vec4(color.rgb, color.a);\n" +
                    "     //FragColor = vec4(0.0, 0.5, 0.0, 1.0);\n" +
                    " }\n\n\n";

            // Linking must come first, since the location lookups below read the tables link
            // builds.
            link(vertSource, fragSource);

            vertexBuffer = ShaderProgram.toBuffer(vertices);
            texCoordBuffer = ShaderProgram.toBuffer(texCoords);
            // Each lookup yields -1 for a name the linker dropped as inactive; GL ignores
            // glUniform calls made at location -1.
            positionLocation = attributes.locationOf("aPosition");
            texCoordLocation = attributes.locationOf("aTextureCoord");
            textureLocation = uniforms.locationOf("uTexture");
            positionUniform = uniforms.locationOf("uPosition");
            dimensionsUniform = uniforms.locationOf("uDimensions");
            rotationUniform = uniforms.locationOf("uRotation");
            colorUniform = uniforms.locationOf("uColor");
            uniforms.locationOf("uFboTexture");
            aspectUniform = uniforms.locationOf("uAspectRatio");
        }
    }

    /**
     * Snapshot of a program's active uniforms or attributes as parallel arrays, where names[i] has
     * location locations[i]; it is taken once at construction.
     */
    public static final class ProgramLocations {
        public int programId;
        public String[] names;
        public int[] locations;
        public boolean isUniform;

        public ProgramLocations(int pId, boolean isUniform) {
            this.programId = pId;
            this.isUniform = isUniform;
            int[] count = new int[1];
            // The reported active count sizes both arrays, and each index from 0 to count - 1 is
            // queried for its name and then its location.
            GLES20.glGetProgramiv(programId, isUniform ? GLES20.GL_ACTIVE_UNIFORMS : GLES20.GL_ACTIVE_ATTRIBUTES, count, 0);
            checkGlError();
            names = new String[count[0]];
            locations = new int[count[0]];
            for (int i = 0; i < names.length; i++) {
                IntBuffer length = IntBuffer.allocate(1);
                IntBuffer size = IntBuffer.allocate(1);
                names[i] = isUniform ? GLES20.glGetActiveUniform(programId, i, length, size) : GLES20.glGetActiveAttrib(programId, i, length, size);
                checkGlError();
                locations[i] = isUniform ? GLES20.glGetUniformLocation(programId, names[i]) : GLES20.glGetAttribLocation(programId, names[i]);
                checkGlError();
            }
        }

        /**
         * Linear search over the snapshot that returns the location of the first equal name, or -1
         * when none matches; name must be non-null because equals is called on it.
         */
        public final int locationOf(String name) {
            int i = -1;
            for (int j = 0; j < names.length; j++) {
                if (name.equals(names[j])) {
                    i = j;
                    break;
                }
            }
            if (i == -1) {
                return -1;
            }
            return locations[i];
        }
    }

    /**
     * Holds a surface-sized ARGB_8888 bitmap built from the static surface dimensions current at
     * construction.
     */
    public static final class FireworksVideo {
        public Activity activity;

        // GL Quad
        public int videoWidth, videoHeight;

        // raw bitmap
        public Bitmap frameBitmap;

        public FireworksVideo(Activity activity) {
            this.activity = activity;

            ViewUtils.resolvePath("fireworks_video.mp4");

            // These statics are assigned in onSurfaceChanged before it constructs this object; a
            // zero size would make Bitmap.createBitmap throw IllegalArgumentException. At 1080 by
            // 1920 the bitmap takes 1080 × 1920 × 4 = 8,294,400 bytes.
            videoWidth = GlRenderer.surfaceWidth;
            videoHeight = GlRenderer.surfaceHeight;

            frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Callbacks arrive on the GLSurfaceView's rendering thread, so GL work started from here runs
     * with the view's context current.
     */
    public final class SurfaceRenderer implements GLSurfaceView.Renderer {
        public final float[] projection = new float[16];

        /**
         * The whole frame is delegated to frameAction; catching here keeps an exception from a
         * frame out of the rendering thread, and while frameAction is null no GL calls are made.
         */
        @Override
        public final void onDrawFrame(GL10 gl) {
            try {
                if (frameAction != null) frameAction.run();
            }
            catch (Exception ex) {
                ViewUtils.logException(ex);
            }
        }

        /**
         * Runs after the surface is created and again on every size change, before any frame at
         * the new size.
         */
        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            checkGlError();

            // drawQuad divides by these to turn pixels into clip units, so they must be set before
            // the first draw.
            surfaceWidth = width;
            surfaceHeight = height;
            // drawQuad's quad scale is relative to the surface size, so the next draw re-sends it.
            lastWidth = Float.NaN;

            // Example: 1080 by 1920 gives 0.5625; the cast avoids integer division, which would
            // give 0.
            float aspectRatio = (float) width / height;
            GlRenderer.aspectRatio = aspectRatio;
            // Orthographic projection over the aspect-corrected surface
            Matrix.orthoM(projection, 0, -aspectRatio, aspectRatio, -1.0f, 1.0f, 3.0f, 7.0f);

            // Created once per instance, so later size changes keep its first dimensions.
            if (videoFrame == null) {
                videoFrame = new FireworksVideo(GlRenderer.this.activity);
            }

            // Runs after the size and aspect statics are updated, so the hook sees the new
            // surface.
            if (surfaceChangedAction != null) {
                try {
                    surfaceChangedAction.run();
                }
                catch (Exception ex) {
                    ViewUtils.logException(ex);
                }
            }
        }

        /**
         * Runs when the GL context is created or re-created, before the first onSurfaceChanged.
         */
        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            checkGlError();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            checkGlError();

            GLES20.glEnable(GLES20.GL_BLEND);
            checkGlError();
            // Source-alpha blending gives out = src × a + dst × (1 − a); a sprite pixel of alpha
            // 0.5 adds half its colour over what is already drawn.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); // Standard OpenGL blend function
            checkGlError();
        }
    }

    // region Fields Static
    public static float aspectRatio;
    /**
     * Set by create; once true, create returns null.
     */
    public static boolean initialized;
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static SpriteProgram spriteProgram;
    /**
     * Maps each GL texture name to the bitmap uploaded into it; releaseTextures recycles and
     * deletes every entry, and loadTexture treats an empty map as the first load.
     */
    public static HashMap<Integer, Bitmap> textureCache = new HashMap<>();
    public static int backgroundTexture;
    /**
     * One-element array reused for every glDeleteTextures call in releaseTextures.
     */
    public static int[] textureNameBuffer = new int[1];
    /**
     * Run by onDrawFrame on the rendering thread for every frame.
     */
    public static Action frameAction;
    /**
     * Run by onSurfaceChanged after each resize.
     */
    public static Action surfaceChangedAction;
    /**
     * These mirror the uniform values last sent so drawQuad can skip glUniform calls that would
     * change nothing; every draw shares them because only one sprite program exists at a time.
     */
    public static float lastOffsetX, lastOffsetY;
    /**
     * lastBoundTexture starts at -1, which no name from glGenTextures equals, so the first
     * drawQuad always binds its texture.
     */
    public static float lastWidth, lastHeight, lastRotation, lastAspect, lastBoundTexture = -1f;
    public static int lastColor;
    public static float lastTintStrength = -1f;
    public static boolean lastTint;
    // endregion Fields Static

    // region Fields instance
    public Activity activity;
    /**
     * destroySurface tears the view down only while this is non-null and clears it afterwards.
     */
    public GameSurfaceView surfaceView;
    public FireworksVideo videoFrame;
    // endregion Fields instance

    public GlRenderer(ViewGroup parentLayout) {
        // The parent's context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) parentLayout.getContext();

        // Further setup is deferred to the parent's message queue through UiActionTask rather than
        // done inside the constructor.
        ViewUtils.postRunnable(parentLayout, new UiActionTask(this, 8, parentLayout));
    }

    // Load a texture from a Bitmap; the first one loaded also becomes the background texture
    public static int loadTexture(Bitmap bitmap) {
        // Must run on the rendering thread, since building the program and uploading textures are
        // GL calls; the program is built lazily on the first load.
        if (spriteProgram == null) {
            spriteProgram = new SpriteProgram();
        }

        // On the first load the same bitmap is uploaded twice, once as backgroundTexture and once
        // for the returned name, so the cache then maps two names to one bitmap.
        if (textureCache.size() == 0) {
            backgroundTexture = createTexture(bitmap);
        }

        return createTexture(bitmap);
    }

    /**
     * Uploads level 0 of the bitmap into a new texture name, registers the pair in textureCache
     * and returns the name; the cache keeps the bitmap referenced until releaseTextures.
     */
    public static int createTexture(Bitmap bitmap) {
        // Generate a new texture name
        int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        checkGlError();

        int data = textureHandle[0];
        // GLUtils.texImage2D takes the pixel format and type from the bitmap itself.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError();

        // Set texture filtering parameters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        // The minification filter must be set: the default one samples mipmaps, and with only
        // level 0 present the texture would be incomplete. NEAREST also keeps pixel edges sharp
        // when scaled.
        checkGlError();

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        checkGlError();

        // Restore the default texture binding
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError();

        // Store the texture in the cache

        textureCache.put(data, bitmap);

        // The caller gets the same name the cache is keyed by, which drawQuad later binds.
        return data;
    }

    /**
     * Must run on the rendering thread for the deletes; resetting lastBoundTexture makes the next
     * drawQuad bind again, since glGenTextures may hand out a deleted name anew.
     */
    public static void releaseTextures() {
        for (Map.Entry<Integer, Bitmap> entry : textureCache.entrySet()) {
            // The isRecycled check matters because the first load maps two names to one bitmap, so
            // the loop meets that bitmap twice.
            if (!entry.getValue().isRecycled()) {
                entry.getValue().recycle();
            }
            textureNameBuffer[0] = entry.getKey();
            GLES20.glDeleteTextures(1, textureNameBuffer, 0);
            checkGlError();
        }
        textureCache.clear();
        lastBoundTexture = -1f;
    }

    /**
     * @param texId    the finished texture Id
     * @param x1       top left coord
     * @param y1       top left coord
     * @param x2       bottom right coord
     * @param y2       bottom right coord
     * @param rotation rotation in degrees
     * @param color    color
     * @param isTint   color shall tint image
     * @param strength tint amount
     */
    public static void drawQuad(int texId, float x1, float y1, float x2, float y2, float rotation, int color, boolean isTint,
                                float strength) {
        // Returns without drawing until loadTexture has built the program; coordinates are surface
        // pixels with y growing downward.
        if (spriteProgram == null) return;

        float width = x2 - x1;
        float height = y2 - y1;

        // The sampler always reads unit 1, so a texture change needs only a rebind on that unit.
        if ((float)texId != lastBoundTexture) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            checkGlError();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            checkGlError();
            GLES20.glUniform1i(spriteProgram.textureLocation, 1);
            checkGlError();
            checkGlError();
            lastBoundTexture = (float)texId;
        }

        {
            // Pixel centre to clip space: on a surface 1000 px wide, x1 100 and x2 300 give centre
            // 200 and 2 × 0.2 − 1 = −0.6. The y form is flipped because clip y grows upward: y1
            // 100 and y2 300 on a 1000 px height give 0.6.
            float offsetX = 2 * ((x1 + 0.5f * width) / surfaceWidth) - 1;
            float offsetY = 1 - 2 * ((y1 + 0.5f * height) / surfaceHeight);

            if (offsetX != lastOffsetX || offsetY != lastOffsetY) {
                GLES20.glUniform2f(spriteProgram.positionUniform, offsetX, offsetY);
                checkGlError();
                lastOffsetX = offsetX;
                lastOffsetY = offsetY;
            }

            // Tint flag and strength share one vec4 with the scale, so a change in any of the four
            // resends all of it.
            if (width != lastWidth || height != lastHeight || isTint != lastTint || strength != lastTintStrength) {
                // The quad spans 1 unit and clip space spans 2 per axis, so 200 px of a 1000 px
                // width gives 0.4. scaleH is negative, flipping the quad so the t = 0 vertices,
                // which carry the bitmap's top row, land at the top of the screen.
                float scaleW = 2f * (width / surfaceWidth);
                float scaleH = 2f * (height / surfaceHeight) * -1;

                GLES20.glUniform4f(spriteProgram.dimensionsUniform, scaleW, scaleH, isTint ? 1f : 0f, strength);
                checkGlError();
                lastWidth = width;
                lastHeight = height;
                lastTint = isTint;
                lastTintStrength = strength;
            }

            if (rotation != lastRotation) {
                // Negated because the shader rotates counterclockwise in clip space, so positive
                // degrees turn the sprite clockwise on screen.
                float rotationInRadians = (float) Math.toRadians(-rotation);
                GLES20.glUniform1f(spriteProgram.rotationUniform, rotationInRadians);
                checkGlError();
                lastRotation = rotation;
            }

            // Unpacks an ARGB int: 0xffffff00 gives r 1, g 1, b 0, alpha 1, and −1 (all bits set)
            // gives opaque white.
            if (color != lastColor) {
                float r = ((color >> 16) & 0xFF) / 255f;
                float g = ((color >> 8) & 0xFF) / 255f;
                float b = (color & 0xFF) / 255f;
                float alpha = ((color >> 24) & 0xFF) / 255f;

                GLES20.glUniform4f(spriteProgram.colorUniform, r, g, b, alpha);
                checkGlError();
                lastColor = color;
            }

            // Re-sent only after onSurfaceChanged alters the aspect ratio.
            if (aspectRatio != lastAspect) {
                GLES20.glUniform1f(spriteProgram.aspectUniform, aspectRatio);
                checkGlError();
                lastAspect = aspectRatio;
            }
        }

        // Reads the four corners through the attribute pointers clearAndDraw set, so those must
        // still be enabled.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);  // Draw the quad's four vertices
        checkGlError();
    }

    /**
     * rotations needs at least rects.length entries; each rect is drawn opaque yellow with tint
     * off, so the texture contributes only its alpha.
     */
    public static void drawRects(int texId, Rect[] rects, float[] rotations) {
        for (int i = 0; i < rects.length; i++) {
            Rect rect = rects[i];
            drawQuad(texId, rect.left, rect.top, rect.right, rect.bottom, rotations[i], 0xffffff00, false, 1f);
        }
    }

    /**
     * Undoes the two attribute enables made in clearAndDraw, and does nothing before the program
     * exists.
     */
    public static void disableAttribs() {
        if (spriteProgram == null) return;
        GLES20.glDisableVertexAttribArray(spriteProgram.positionLocation);
        checkGlError();
        GLES20.glDisableVertexAttribArray(spriteProgram.texCoordLocation);
        checkGlError();
    }

    /**
     * Clears colour, depth and stencil, then prepares the shared quad state that every later
     * drawQuad in the frame relies on; until the program exists only the clear happens.
     */
    public static void clearAndDraw() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        checkGlError();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        checkGlError();

        if (spriteProgram == null) return;

        // Usual
        GLES20.glUseProgram(spriteProgram.programId);
        checkGlError();

        // Client-side arrays with no buffer object: two floats per vertex, so an 8-byte stride.
        GLES20.glVertexAttribPointer(spriteProgram.positionLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, spriteProgram.vertexBuffer);
        checkGlError();
        GLES20.glEnableVertexAttribArray(spriteProgram.positionLocation);
        checkGlError();

        GLES20.glVertexAttribPointer(spriteProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, spriteProgram.texCoordBuffer);
        checkGlError();
        GLES20.glEnableVertexAttribArray(spriteProgram.texCoordLocation);
        checkGlError();

        // Draws backgroundTexture as a 50 px square whose right edge at −50 px maps to clip x =
        // 2(−50 / width) − 1, below −1, so no pixel reaches the viewport; it still binds that
        // texture and refreshes the cached uniforms.
        drawQuad(backgroundTexture, -100f, -100f, -50f, -50f, 0f, -1, false, 0f);
    }

    /**
     * glGetError returns and clears one recorded error per call, so calling this after each GL
     * call ties an error to that call; the filtered stack trace shows where it was raised.
     */
    public static void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            ViewUtils.logMessage("OpenGL error: " + error + "\n" + ViewUtils.filterStackTrace(Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * Releases the program, textures and view only while surfaceView is set; videoFrame is dropped
     * either way.
     */
    public final void destroySurface() {
        // Destroy Gl view
        if (surfaceView != null) {
            // ConstantReader runs later on the GL thread; everything after this line runs on the
            // calling thread. Clearing surfaceView below makes a second call skip this block.
            surfaceView.queueEvent(new ConstantReader());

            // Destroy the shader program
            if (spriteProgram != null) {
                GLES20.glDeleteShader(spriteProgram.vertexShader);
                checkGlError();
                GLES20.glDeleteShader(spriteProgram.fragmentShader);
                checkGlError();
                GLES20.glUseProgram(0);
                checkGlError();
                GLES20.glDeleteProgram(spriteProgram.programId);
                checkGlError();
            }
            // With spriteProgram null, drawQuad, disableAttribs and clearAndDraw's setup return
            // early, and the next loadTexture builds a new program.
            spriteProgram = null;

            // Release textures
            releaseTextures();

            // Pauses the view's rendering thread before the view is detached.
            surfaceView.onPause();

            ViewUtils.removeFromParent(surfaceView, false);

            surfaceView = null;
            activity = null;
        }

        // Drop the video frame
        if (videoFrame != null) {
            videoFrame = null;
        }
    }  // destroySurface

    // region Static methods

    public static GlRenderer create(AppActivity activity, int height) {
        // Any call after the first returns null, because initialized is set here and checked
        // first.
        if (initialized) return null;  // Single instantiation only

        initialized = true;

        // Deletes textures and any program left in the statics, so the new instance starts with an
        // empty cache and loadTexture rebuilds the program.
        releaseTextures();

        // Destroy the shader program
        if (spriteProgram != null) {
            GLES20.glDeleteShader(spriteProgram.vertexShader);
            checkGlError();
            GLES20.glDeleteShader(spriteProgram.fragmentShader);
            checkGlError();
            GLES20.glUseProgram(0);
            checkGlError();
            GLES20.glDeleteProgram(spriteProgram.programId);
            checkGlError();
            spriteProgram = null;
        }

        // The activity's content must hold a ViewGroup with id layoutGLParent; it becomes the
        // surface's parent and is resized here.
        ViewGroup glSurfaceParent = (ViewGroup) activity.findViewById(R.id.layoutGLParent);

        // Rounds the height down to a multiple of 10, so 1837 becomes 1830.
        height -= height % 10;

        ViewGroup.LayoutParams params = glSurfaceParent.getLayoutParams();
        params.height = height;
        glSurfaceParent.setLayoutParams(params);

        return new GlRenderer(glSurfaceParent);
    }

    /**
     * With fixedLayout set, its default, returns one 300 by 300 px rect at (50, 50); otherwise it
     * returns 10000 random squares.
     */
    public static Rect[] createRects() {
        Rect[] rects;

        if (fixedLayout) {
            rects = new Rect[]{new Rect(50, 50, 350, 350)};
            return rects;
        }

        int n = 10000;
        rects = new Rect[n];

        // Initialize rectangles with zero values
        Arrays.fill(rects, new Rect());

        int maxSize = 50;
        int margin = 50;

        for (int i = 0; i < rects.length; i++) {
            // Top-left corners are drawn from a range that stops margin × 10 = 500 px short of the
            // right and bottom edges, and each side length comes from randomIntRange(30, maxSize).
            int x = ViewUtils.randomIntRange(0, surfaceWidth - margin * 10);
            int y = ViewUtils.randomIntRange(0, surfaceHeight - margin * 10);
            int size = ViewUtils.randomIntRange(30, maxSize);
            int x2 = x + size;
            int y2 = y + size;
            rects[i] = new Rect(x, y, x2, y2);
        }
        return rects;
    }
    // endregion Static methods

    public static int ballTexture;
    public static int shipTexture;
    public static long startTime;
    /**
     * shipRects with shipRotations, and ballRects with ballRotations, have the Rect[] and float[]
     * shape that drawRects takes.
     */
    public static Rect[] shipRects;
    public static float[] shipRotations;
    /**
     * true makes createRects return its single fixed rect.
     */
    public static boolean fixedLayout = true;
    public static Rect[] ballRects;
    public static float[] ballRotations;

}
