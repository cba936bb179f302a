/*
 * Runs a GPU fluid simulation on a GLSurfaceView whose touch-pad gestures go to a listener built
 * with this activity. On each frame the renderer advects velocity and dye, applies pending pointer
 * splats, adds vorticity force, solves pressure with 25 Jacobi passes and subtracts its gradient,
 * then copies the dye to the screen. Velocity, dye and pressure live in DoubleFbo pairs: each pass
 * samples the read half, renders into the write half, then swaps them. All shaders, programs and
 * targets are created on the first onDrawFrame call, on the GL thread that owns the context.
 */
package com.torletor.bubbleshooterpro;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;

import animation.GestureHandler;
import animation.ViewUtils;
import app.base.AppActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ActivityOpenGL extends AppActivity {

    public FluidView view;
    /**
     * Ping-pong pairs: a pass samples read, draws into write, then swap() exchanges them, so no
     * pass samples the texture it is rendering into.
     */
    public DoubleFbo dyeFbo, velocityFbo;
    /**
     * Single targets that are fully rewritten each frame before any pass samples them.
     */
    public FboTexture divergenceTex, curlTex;
    public DoubleFbo pressureFbo;
    /**
     * Shader handles are filled once on the first frame; compileShader leaves 0 in a field if that
     * shader failed to compile.
     */
    public int vertexShader, clearFragShader, copyFragShader, splatFragShader, advectFragShader, divergenceFragShader;
    public int curlFragShader, vorticityFragShader, pressureFragShader, gradientFragShader;

    public ShaderProgram clearProgram, copyProgram, splatProgram, advectProgram, divergenceProgram;
    public ShaderProgram curlProgram, vorticityProgram, pressureProgram, gradientProgram;

    /**
     * Static, so shared by every instance; timeStep is the dt, in seconds, given to the advection
     * and vorticity passes.
     */
    public static float lastFrameTime, timeStep;

    /**
     * The grid size is fixed when the object is built, from the default surface size: 1080 × 0.25
     * = 270 and 2167 × 0.25 = 541.75, cast down to 541. onSurfaceChanged later updates only the
     * surface fields.
     */
    public int surfaceWidth = 1080, surfaceHeight = 2167, simWidth = (int) (surfaceWidth * 0.25f), simHeight = (int) (surfaceHeight * 0.25f);
    public boolean initialized = false;
    /**
     * Half-float RGBA targets let velocity, pressure, curl and divergence hold negative values and
     * values above one.
     */
    public int textureType = GLES20.GL_FLOAT;
    public int internalFormat = GLES30.GL_RGBA16F, textureFormat = GLES20.GL_RGBA;
    /**
     * Read on the render thread; one entry is added during first-frame setup.
     */
    public ArrayList<Pointer> pointers = new ArrayList();
    /**
     * Cleared on the first frame right after its ten random splats, so they run only once.
     */
    public boolean needsInitialSplats = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gl);
        view = new FluidView(this);
        ViewUtils.getContentRoot(this).addView(view);

        // The touch pad is raised after the GL view is inserted, and its gestures go to
        // OpenGLTouchListener, which is given this activity.
        findViewById(R.id.touchPad).bringToFront();
        new GestureHandler(findViewById(R.id.touchPad), new OpenGLTouchListener(this));
    }

    /**
     * Requests an OpenGL ES 3 context. GLSurfaceView needs the version set before setRenderer,
     * which starts the render thread.
     */
    public final class FluidView extends GLSurfaceView {
        public FluidView(Context context) {
            super(context);
            setEGLContextClientVersion(3);

            setRenderer(new FluidRenderer());
        }
    }

    /**
     * All callbacks run on the GL thread. In GLSurfaceView's default continuous mode, onDrawFrame
     * runs once per frame.
     */
    public final class FluidRenderer implements GLSurfaceView.Renderer {

        public float[] projectionMatrix = new float[16];

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);

            // The surface size is used to normalise splat coordinates and for the final
            // full-screen viewport. The simulation grid keeps its size.
            surfaceWidth = width;
            surfaceHeight = height;

            Matrix.frustumM(projectionMatrix, 0, -1, 1, -1, 1, 3, 7);

        }

        @Override
        public final void onDrawFrame(GL10 gl) {
            // GL objects can only be created while a context is current, so setup happens on the
            // first frame instead of in onCreate. The flag keeps it to that frame.
            if (!initialized) {
                initialized = true;

                vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, baseVertexShader);
                splatFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, splatShader);
                clearFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, clearShader);
                copyFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, copyShader);
                advectFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, advectionShader);
                divergenceFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, divergenceShader);

                curlFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, curlShader);
                vorticityFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, vorticityShader);

                pressureFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, pressureShader);
                gradientFragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, gradientSubtractShader);

                final int density = internalFormat, velocity = internalFormat, pressure = internalFormat;

                // Each target has fixed texture units: velocity 0 and 1, dye 2 and 3, divergence
                // 4, curl 5, pressure 6 and 7. createFboTexture leaves each texture bound on its
                // unit, so a program picks a texture just by being given its unit number.
                dyeFbo = createDoubleFbo(2, simWidth, simHeight, density, textureFormat, textureType, GLES20.GL_LINEAR);
                velocityFbo = createDoubleFbo(0, simWidth, simHeight, velocity, textureFormat, textureType, GLES20.GL_LINEAR);
                // Divergence, curl and pressure use nearest filtering. Velocity and dye are
                // linear, so advection can sample between texels.
                divergenceTex = createFboTexture(4, simWidth, simHeight, velocity, textureFormat, textureType, GLES20.GL_NEAREST);
                curlTex = createFboTexture(5, simWidth, simHeight, pressure, textureFormat, textureType, GLES20.GL_NEAREST);
                pressureFbo = createDoubleFbo(6, simWidth, simHeight, pressure, textureFormat, textureType, GLES20.GL_NEAREST);

                clearProgram = new ShaderProgram(vertexShader, clearFragShader);
                copyProgram = new ShaderProgram(vertexShader, copyFragShader);
                splatProgram = new ShaderProgram(vertexShader, splatFragShader);
                advectProgram = new ShaderProgram(vertexShader, advectFragShader);
                divergenceProgram = new ShaderProgram(vertexShader, divergenceFragShader);

                curlProgram = new ShaderProgram(vertexShader, curlFragShader);
                vorticityProgram = new ShaderProgram(vertexShader, vorticityFragShader);
                pressureProgram = new ShaderProgram(vertexShader, pressureFragShader);
                gradientProgram = new ShaderProgram(vertexShader, gradientFragShader);

                // All touch input goes through this one Pointer; the frame splats it only when its
                // needsSplat flag is set.
                pointers.add(new Pointer());
            }

            timeStep = Math.min((System.currentTimeMillis() - lastFrameTime) / 1000f, 0.016f);
            // Every pass in this frame uses this fixed 0.016 s step.
            timeStep = 0.016f;
            lastFrameTime = System.currentTimeMillis();

            // The simulation passes render at grid resolution. The viewport returns to surface
            // size only for the final copy.
            GLES20.glViewport(0, 0, simWidth, simHeight);

            // Ten splats at random surface positions, with velocity components in [-500, 500) and
            // dye channels in [0, 50) before splat scales them by 0.3.
            if (needsInitialSplats) {
                needsInitialSplats = false;
                for (int i = 0; i < 10; i++) {
                    splat(
                            (float) (Math.random() * surfaceWidth), (float) (Math.random() * surfaceHeight),
                            (float) ((Math.random() - 0.5d) * 1000f), (float) ((Math.random() - 0.5d) * 1000f),
                            new float[]{(float) (Math.random() * 50f), (float) (Math.random() * 50f), (float) (Math.random() * 50f)});
                }
            }

            // update
            advectProgram.use();
            // Uniforms belong to a program, so use() must come first; dt and texelSize set here
            // stay on advectProgram for the dye pass too. With dt 0.016, a velocity of 500 traces
            // back 0.016 × 500 = 8 texels.
            advectProgram.setVec2("texelSize", 1.0f / simWidth, 1.0f / simHeight);
            advectProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            // Velocity advects itself, so both samplers name the same read unit while the output
            // goes to write.
            advectProgram.setTexture(velocityFbo.read.unit, "uSource");
            advectProgram.setFloat("dt", timeStep);
            advectProgram.setFloat("dissipation", 0.99f);
            drawQuad(velocityFbo.write.framebuffer);
            velocityFbo.swap();

            // After the swap, read holds the freshly advected velocity, so the dye is carried by
            // the updated field.
            advectProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            advectProgram.setTexture(dyeFbo.read.unit, "uSource");
            // Each frame multiplies dye by 0.98 and velocity by 0.99. After 60 frames the dye
            // keeps 0.98^60 ≈ 0.30 of its value.
            advectProgram.setFloat("dissipation", 0.98f);
            drawQuad(dyeFbo.write.framebuffer);
            dyeFbo.swap();

            for (int i = 0; i < pointers.size(); i++) {
                Pointer p = pointers.get(i);
                // Example on a 1080 × 2167 surface: a touch at (200, 300) also splats at (880,
                // 1867), (200, 1867) and (880, 300), with the motion flipped to match each mirror.
                if (p.needsSplat) {
                    splat(p.x, p.y, p.dx, p.dy, p.color);

                    // mirrored splats in the other three quadrants
                    splat(surfaceWidth - p.x, surfaceHeight - p.y, -p.dx, -p.dy, randomColor());
                    splat(p.x, surfaceHeight - p.y, p.dx, -p.dy, randomColor());
                    splat(surfaceWidth - p.x, p.y, -p.dx, p.dy, randomColor());

                    p.needsSplat = false;
                }
            }

            // Curl is computed from the current velocity into curlTex before the vorticity pass
            // reads it.
            curlProgram.use();
            curlProgram.setVec2("texelSize", 1f / simWidth, 1f / simHeight);
            curlProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            drawQuad(curlTex.framebuffer);

            vorticityProgram.use();
            vorticityProgram.setVec2("texelSize", 1f / simWidth, 1f / simHeight);
            vorticityProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            vorticityProgram.setTexture(curlTex.unit, "uCurl");
            // Strength of the vorticity force. The shader scales it by the local curl and by dt.
            vorticityProgram.setFloat("curl", 30);
            vorticityProgram.setFloat("dt", timeStep);
            drawQuad(velocityFbo.write.framebuffer);
            velocityFbo.swap();

            divergenceProgram.use();
            divergenceProgram.setVec2("texelSize", 1f / simWidth, 1f / simHeight);
            divergenceProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            drawQuad(divergenceTex.framebuffer);

            // The clear shader multiplies last frame's pressure by 0.8 rather than zeroing it, so
            // the solve starts from a scaled-down previous result.
            clearProgram.use();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + pressureFbo.read.unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pressureFbo.read.texture);
            clearProgram.setTexture(pressureFbo.read.unit, "uTexture");
            clearProgram.setFloat("value", 0.8f);
            drawQuad(pressureFbo.write.framebuffer);
            pressureFbo.swap();

            pressureProgram.use();
            pressureProgram.setVec2("texelSize", 1f / simWidth, 1f / simHeight);
            pressureProgram.setTexture(divergenceTex.unit, "uDivergence");
            pressureProgram.setTexture(pressureFbo.read.unit, "uPressure");
            // uPressure stays on the unit that read had before the loop. Rebinding that unit to
            // the current read texture on every pass makes each iteration sample the latest
            // estimate, even though read and write keep swapping.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + pressureFbo.read.unit);
            // 25 passes, each swapped, so the last result is in read when the loop ends.
            for (int i = 0; i < 25; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pressureFbo.read.texture);
                drawQuad(pressureFbo.write.framebuffer);
                pressureFbo.swap();
            }

            // Subtracting the pressure gradient removes the divergent part of the velocity left
            // after the forces above.
            gradientProgram.use();
            gradientProgram.setVec2("texelSize", 1f / simWidth, 1f / simHeight);
            gradientProgram.setTexture(pressureFbo.read.unit, "uPressure");
            gradientProgram.setTexture(velocityFbo.read.unit, "uVelocity");
            drawQuad(velocityFbo.write.framebuffer);
            velocityFbo.swap();

            // Back to full surface size, so the 270 × 541 dye grid is stretched across the screen.
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

            copyProgram.use();
            copyProgram.setTexture(dyeFbo.read.unit, "uTexture");
            // GL_NONE is 0, the default framebuffer, so this draw goes to the screen.
            drawQuad(GLES20.GL_NONE);
        }
    }

    /**
     * Adds a Gaussian impulse to velocity and then to dye. x and y are surface pixels with y
     * growing downward, so y is flipped into texture space; for example, (540, 541.75) on a 1080 ×
     * 2167 surface becomes (0.5, 0.75). Each target is drawn into its write half and swapped, so
     * the next pass reads the update.
     */
    public final void splat(float x, float y, float dx, float dy, float[] color) {
        float aspectRatio = surfaceWidth / (float) surfaceHeight;
        splatProgram.use();
        splatProgram.setTexture(velocityFbo.read.unit, "uTarget");
        splatProgram.setFloat("aspectRatio", aspectRatio);
        splatProgram.setVec2("point", x / surfaceWidth, 1f - y / surfaceHeight);
        // dy is negated for the same y flip as the point.
        GLES20.glUniform3f(GLES20.glGetUniformLocation(splatProgram.program, "color"), dx, -dy, 1f);
        // With radius 0.001, the weight exp(-d²/0.001) drops to e^-1 ≈ 0.37 at a distance of about
        // 0.032 in aspect-corrected texture units.
        splatProgram.setFloat("radius", 0.001f);
        drawQuad(velocityFbo.write.framebuffer);
        velocityFbo.swap();

        // aspectRatio, point and radius stay set on the program, so only the target and colour
        // change for the dye draw. The colour is scaled by 0.3.
        splatProgram.setTexture(dyeFbo.read.unit, "uTarget");
        GLES20.glUniform3f(GLES20.glGetUniformLocation(splatProgram.program, "color"), 0.3f * color[0], 0.3f * color[1], 0.3f * color[2]);
        drawQuad(dyeFbo.write.framebuffer);
        dyeFbo.swap();
    }

    /**
     * Links one vertex and one fragment shader and throws RuntimeException with the link log on
     * failure. Each setter looks up the location by name and writes to the program currently in
     * use, so use() must be called first; a name the linker dropped gives location -1, which GL
     * ignores.
     */
    public final class ShaderProgram {
        public int program;
        public int[] uniformLocations;

        public ShaderProgram(int vs, int fs) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String error = GLES20.glGetProgramInfoLog(program);
                throw new RuntimeException("Program link failed: " + error);
            }

            int[] uniformCount = new int[1];
            GLES20.glGetProgramiv(program, GLES30.GL_ACTIVE_UNIFORMS, uniformCount, 0);

            uniformLocations = new int[uniformCount[0]];

            // Each name is read into a 64-byte buffer. length reports the bytes written, not
            // counting the terminator.
            for (int i = 0; i < uniformCount[0]; i++) {
                int[] size = new int[1];
                int[] type = new int[1];
                int[] length = new int[1];
                byte[] nameBytes = new byte[64];
                GLES20.glGetActiveUniform(program, i, 64, length, 0, size, 0, type, 0, nameBytes, 0);

                String uniformName = new String(nameBytes, 0, length[0]);
                uniformLocations[i] = GLES20.glGetUniformLocation(program, uniformName);
            }
        }

        public final void use() {
            GLES20.glUseProgram(program);
        }

        /**
         * textureIndex is a texture unit number, not a texture object name.
         */
        public final void setTexture(int textureIndex, String textureUniformName) {
            int textureUniform = GLES20.glGetUniformLocation(program, textureUniformName);
            GLES20.glUniform1i(textureUniform, textureIndex);
        }

        public final void setFloat(String paramName, float value) {
            int param = GLES20.glGetUniformLocation(program, paramName);
            GLES20.glUniform1f(param, value);
        }

        public final void setVec2(String paramName, float value1, float value2) {
            int param = GLES20.glGetUniformLocation(program, paramName);
            GLES20.glUniform2f(param, value1, value2);
        }
    }

    /**
     * Takes units unit and unit + 1, so the caller must leave the next unit free. swap() exchanges
     * only the Java references and moves no GL data.
     */
    public final class DoubleFbo {

        public FboTexture read, write;

        public DoubleFbo(int unit, int width, int height, int internalFormat, int format, int type, int filtering) {
            read = createFboTexture(unit, width, height, internalFormat, format, type, filtering);
            write = createFboTexture(unit + 1, width, height, internalFormat, format, type, filtering);
        }

        public final void swap() {
            FboTexture temp = read;
            read = write;
            write = temp;
        }
    }

    /**
     * Holds the texture name, its framebuffer and the unit it was bound to at creation; the
     * constructor keeps only element 0 of each array.
     */
    public static final class FboTexture {
        public int texture, framebuffer, unit;

        public FboTexture(int[] texture, int[] framebuffer, int unit) {
            this.texture = texture[0];
            this.framebuffer = framebuffer[0];
            this.unit = unit;
        }
    }

    public final DoubleFbo createDoubleFbo(int unit, int width, int height, int internalFormat, int format, int type, int filtering) {
        return new DoubleFbo(unit, width, height, internalFormat, format, type, filtering);
    }

    /**
     * Creates a texture, attaches it to a new framebuffer as colour attachment 0 and clears it to
     * (0, 0, 0, 1). The texture stays bound on GL_TEXTURE0 + unit, which stays the active unit,
     * and the viewport is left at width × height. An incomplete framebuffer is only logged, and
     * the object is still returned.
     */
    public static FboTexture createFboTexture(int unit, int width, int height, int internalFormat, int format, int type, int filtering) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        checkGlError();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        checkGlError();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        checkGlError();

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filtering);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filtering);
        // With clamping, advection coordinates traced back outside [0, 1] read the edge texel.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Passing null data allocates the storage without uploading anything.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null);
        checkGlError();

        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        checkGlError();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        checkGlError();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
        checkGlError();

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) ViewUtils.logMessage("createSingleFBO error: " + status);
        checkGlError();

        GLES20.glViewport(0, 0, width, height);
        checkGlError();
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        checkGlError();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError();

        return new FboTexture(texture, framebuffer, unit);
    }

    /**
     * Draws a full-viewport quad into the given framebuffer (0 is the screen) with whatever
     * program is in use. Each call builds buffers, uploads them to a fresh VBO and IBO, draws,
     * rebinds framebuffer 0 and deletes both buffers, so no buffer state carries over between
     * calls.
     */
    public static void drawQuad(int framebuffer) {
        checkGlError();
        // vertex
        float[] vertexData = {
                -1, -1,
                -1, 1,
                1, 1,
                1, -1
        };
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length * 4);
        // GL reads the raw bytes of the direct buffer, so floats must be in the platform's native
        // byte order.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        // index
        short[] indices = {0, 1, 2, 0, 2, 3};
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2); // 2 bytes per short
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        int[] buffers = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);
        int vbo = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        checkGlError();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES30.GL_STATIC_DRAW);
        checkGlError();

        int ibo = buffers[1];
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        checkGlError();
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES30.GL_STATIC_DRAW);
        checkGlError();

        // Tell OpenGL how to interpret the vertex data
        int positionAttribute = 0;
        // Feeds attribute index 0, taken here as the location of aPosition, the vertex shader's
        // only attribute. Each vertex is two floats, so the stride is 8 bytes, starting at offset
        // 0 of the bound VBO.
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        checkGlError();
        GLES20.glEnableVertexAttribArray(positionAttribute);
        checkGlError();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        checkGlError();
        // Six indices form the triangles (-1,-1)(-1,1)(1,1) and (-1,-1)(1,1)(1,-1), which cover
        // clip space, so the fragment shader runs for every pixel of the viewport.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);

        GLES20.glDeleteBuffers(2, new int[]{vbo, ibo}, 0);
    }

    /**
     * Returns the shader handle. On a compile error it logs the info log, deletes the shader and
     * returns 0 without throwing.
     */
    public static int compileShader(int shaderType, String shaderCode) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // Now you can check for compile errors
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            String error = GLES20.glGetShaderInfoLog(shader);
            ViewUtils.logMessage("Error compiling shader: " + error);
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * glGetError returns and clears one error flag per call. An error is only logged with the
     * stack trace, and execution continues.
     */
    public static void checkGlError() {
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR)
            ViewUtils.logMessage("OpenGL error: " + err + "\n" + ViewUtils.filterStackTrace(Thread.currentThread().getStackTrace()));
    }

    /**
     * Touch state for one finger. x and y are surface pixels, and dx and dy are the motion that
     * splat uses as velocity. The default colour (30, 0, 300) is scaled by 0.3 when it reaches the
     * dye.
     */
    public final class Pointer {
        public float x = 0, y = 0, dx = 0, dy = 0;
        public boolean isDown = false, needsSplat = false;
        public float[] color = new float[]{30, 0, 300};
    }

    /**
     * Three channels, each in [0, 1), used for the mirrored splats.
     */
    public static float[] randomColor() {
        return new float[]{(float) (Math.random()), (float) (Math.random()), (float) (Math.random())};
    }


/* Shader code */

    private static final String baseVertexShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    attribute vec2 aPosition;\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform vec2 texelSize;\n" +
            "\n" +
            "    void main () {\n" +
            "        vUv = aPosition * 0.5 + 0.5;\n" +
            "        vL = vUv - vec2(texelSize.x, 0.0);\n" +
            "        vR = vUv + vec2(texelSize.x, 0.0);\n" +
            "        vT = vUv + vec2(0.0, texelSize.y);\n" +
            "        vB = vUv - vec2(0.0, texelSize.y);\n" +
            "        gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "    }";

    /**
     * Samples uTexture at vUv. With linear dye filtering, the grid is interpolated up to the full
     * viewport.
     */
    private static final String copyShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    uniform sampler2D uTexture;\n" +
            "\n" +
            "    void main () {\n" +
            "        gl_FragColor = texture2D(uTexture, vUv);\n" +
            "    }";

    /**
     * Scales rather than zeroes: with value 0.8, a pressure of 1.0 becomes 0.8.
     */
    private static final String clearShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    uniform sampler2D uTexture;\n" +
            "    uniform float value;\n" +
            "\n" +
            "    void main () {\n" +
            "        gl_FragColor = value * texture2D(uTexture, vUv);\n" +
            "    }";

    /**
     * Adds exp(-|p|²/radius) × color to the target's rgb and sets alpha to 1. Multiplying p.x by
     * width/height measures both axes in units of surface height, so the splat is round on screen.
     */
    private static final String splatShader = "precision highp float;     precision mediump sampler2D;      varying vec2 vUv;     uniform sampler2D uTarget;     uniform float aspectRatio;     uniform vec3 color;     uniform vec2 point;     uniform float radius; \n" +
            "    void main () {         vec2 p = vUv - point.xy;         p.x *= aspectRatio;            vec3 splat = exp(-dot(p, p) / radius) * color;         vec3 base = texture2D(uTarget, vUv).xyz;         gl_FragColor = vec4(base + splat, 1.0);     }";

    /**
     * Each texel looks back along its velocity by dt × velocity × texelSize and takes dissipation
     * times the source sampled there. Velocity is therefore in texels per second.
     */
    private static final String advectionShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    uniform sampler2D uVelocity;\n" +
            "    uniform sampler2D uSource;\n" +
            "    uniform vec2 texelSize;\n" +
            "    uniform float dt;\n" +
            "    uniform float dissipation;\n" +
            "\n" +
            "    void main () {\n" +
            "\t\tvec2 coord = vUv - dt * texture2D(uVelocity, vUv).xy * texelSize;\n" +
            "        gl_FragColor = dissipation * texture2D(uSource, coord);\n" +
            "        gl_FragColor.a = 1.0;\n" +
            "\t\t\n" +
            "\t\t//vec2 vUv1 = vec2(0.47, 0.59);\n" +
            "\t\t//coord = vUv1 - dt * texture2D(uVelocity, vUv1).xy * texelSize;\n" +
            "\t\t//gl_FragColor = vec4(texture2D(uVelocity, coord));\n" +
            "\t\t\n" +
            "    }";

    /**
     * Computes central-difference divergence, 0.5 × (R − L + T − B). A neighbour outside [0, 1] is
     * clamped to the edge with its component negated, which treats the border as a reflecting
     * wall.
     */
    private static final String divergenceShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform sampler2D uVelocity;\n" +
            "\n" +
            "    vec2 sampleVelocity (in vec2 uv) {\n" +
            "        vec2 multiplier = vec2(1.0, 1.0);\n" +
            "        if (uv.x < 0.0) { uv.x = 0.0; multiplier.x = -1.0; }\n" +
            "        if (uv.x > 1.0) { uv.x = 1.0; multiplier.x = -1.0; }\n" +
            "        if (uv.y < 0.0) { uv.y = 0.0; multiplier.y = -1.0; }\n" +
            "        if (uv.y > 1.0) { uv.y = 1.0; multiplier.y = -1.0; }\n" +
            "        return multiplier * texture2D(uVelocity, uv).xy;\n" +
            "    }\n" +
            "\n" +
            "    void main () {\n" +
            "        float L = sampleVelocity(vL).x;\n" +
            "        float R = sampleVelocity(vR).x;\n" +
            "        float T = sampleVelocity(vT).y;\n" +
            "        float B = sampleVelocity(vB).y;\n" +
            "        float div = 0.5 * (R - L + T - B);\n" +
            "        gl_FragColor = vec4(div, 0.0, 0.0, 1.0);\n" +
            "    }";

    /**
     * Takes right-minus-left y velocity minus top-minus-bottom x velocity, without the 0.5 factor
     * the divergence pass uses.
     */
    private static final String curlShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform sampler2D uVelocity;\n" +
            "\n" +
            "    void main () {\n" +
            "        float L = texture2D(uVelocity, vL).y;\n" +
            "        float R = texture2D(uVelocity, vR).y;\n" +
            "        float T = texture2D(uVelocity, vT).x;\n" +
            "        float B = texture2D(uVelocity, vB).x;\n" +
            "        float vorticity = R - L - T + B;\n" +
            "        gl_FragColor = vec4(vorticity, 0.0, 0.0, 1.0);\n" +
            "    }";

    /**
     * The force is the gradient of |curl| turned a quarter (x from top minus bottom, y from left
     * minus right). Adding 0.00001 keeps the length nonzero where that gradient is 0.
     */
    private static final String vorticityShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform sampler2D uVelocity;\n" +
            "    uniform sampler2D uCurl;\n" +
            "    uniform float curl;\n" +
            "    uniform float dt;\n" +
            "\n" +
            "    void main () {\n" +
            "        float L = texture2D(uCurl, vL).x;\n" +
            "        float R = texture2D(uCurl, vR).x;\n" +
            "        float T = texture2D(uCurl, vT).x;\n" +
            "        float B = texture2D(uCurl, vB).x;\n" +
            "        float C = texture2D(uCurl, vUv).x;\n" +
            "        vec2 force = vec2(abs(T) - abs(B), abs(L) - abs(R));\n" +
            "        force *= 1.0 / length(force + 0.00001) * curl * C;\n" +
            "        vec2 vel = texture2D(uVelocity, vUv).xy;\n" +
            "        gl_FragColor = vec4(vel + force * dt, 0.0, 1.0);\n" +
            "\t\t\n" +
            "\t\t//gl_FragColor = vec4(vel, 0.0, 1.0);\n" +
            "    }";

    /**
     * One Jacobi step for pressure: the new value is (L + R + B + T − divergence) / 4, with
     * neighbour coordinates clamped to [0, 1].
     */
    private static final String pressureShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform sampler2D uPressure;\n" +
            "    uniform sampler2D uDivergence;\n" +
            "\n" +
            "    vec2 boundary (in vec2 uv) {\n" +
            "        uv = min(max(uv, 0.0), 1.0);\n" +
            "        return uv;\n" +
            "    }\n" +
            "\n" +
            "    void main () {\n" +
            "        float L = texture2D(uPressure, boundary(vL)).x;\n" +
            "        float R = texture2D(uPressure, boundary(vR)).x;\n" +
            "        float T = texture2D(uPressure, boundary(vT)).x;\n" +
            "        float B = texture2D(uPressure, boundary(vB)).x;\n" +
            "        float C = texture2D(uPressure, vUv).x;\n" +
            "        float divergence = texture2D(uDivergence, vUv).x;\n" +
            "        float pressure = (L + R + B + T - divergence) * 0.25;\n" +
            "        gl_FragColor = vec4(pressure, 0.0, 0.0, 1.0);\n" +
            "    }";

    /**
     * Subtracts the pressure differences (R − L, T − B) from the velocity, with the same [0, 1]
     * clamping of neighbours as the pressure pass.
     */
    private static final String gradientSubtractShader = "precision highp float;\n" +
            "    precision mediump sampler2D;\n" +
            "\n" +
            "    varying vec2 vUv;\n" +
            "    varying vec2 vL;\n" +
            "    varying vec2 vR;\n" +
            "    varying vec2 vT;\n" +
            "    varying vec2 vB;\n" +
            "    uniform sampler2D uPressure;\n" +
            "    uniform sampler2D uVelocity;\n" +
            "\n" +
            "    vec2 boundary (in vec2 uv) {\n" +
            "        uv = min(max(uv, 0.0), 1.0);\n" +
            "        return uv;\n" +
            "    }\n" +
            "\n" +
            "    void main () {\n" +
            "        float L = texture2D(uPressure, boundary(vL)).x;\n" +
            "        float R = texture2D(uPressure, boundary(vR)).x;\n" +
            "        float T = texture2D(uPressure, boundary(vT)).x;\n" +
            "        float B = texture2D(uPressure, boundary(vB)).x;\n" +
            "        vec2 velocity = texture2D(uVelocity, vUv).xy;\n" +
            "        velocity.xy -= vec2(R - L, T - B);\n" +
            "        gl_FragColor = vec4(velocity, 0.0, 1.0);\n" +
            "    }";

}
