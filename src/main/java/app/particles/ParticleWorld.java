/*
 * Runs a particle simulation frame by frame. update advances every sprite, unlinks finished ones,
 * counts survivors per 20-pixel screen cell in densityGrid, and then recolours every sprite, since
 * SpriteParticle.updateColor reads those counts, so the counting pass must finish before the
 * colour pass. It then steps nested systems, replacing finished ones that have a next layer. draw
 * renders nested systems first, then sprite trails and quads queue by queue, and clear empties all
 * queues and resets frameCounter.
 */
package app.particles;

import android.graphics.Canvas;
import android.opengl.GLES20;

import animation.AnimationScheduler;
import animation.GlRenderer;
import animation.IntGrid;
import animation.LinkedQueue;
import animation.SoundManager;
import animation.Vector2;
import animation.ViewUtils;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * SpriteParticle instances are grouped in queues keyed by texture id. The TreeMap iterates them in
 * ascending id order. Nested ParticleSystems are kept in emitterSystems.
 */
public final class ParticleWorld extends AnimationScheduler.Animation {
    /**
     * Side of one density cell in pixels, shared with SpriteParticle so both compute the same row
     * and column.
     */
    static final int CELL_SIZE = 20;
    /**
     * One counter per cell stored row-major, read at index row * width + col.
     */
    public IntGrid densityGrid;
    public SoundManager sounds;
    public TreeMap<Integer, LinkedQueue<SpriteParticle>> spritesByTexture = new TreeMap<>();
    public LinkedQueue<ParticleSystem> emitterSystems = new LinkedQueue<>();
    public GlRenderer glHelper;
    /**
     * Number of further draw calls that still clear the screen after the last sprite is gone;
     * reset to 10 on every draw that has sprites.
     */
    public int clearFrames;
    public int frameCounter = 0;

    public ParticleWorld(SoundManager sounds, GlRenderer glHelper) {
        super();

        // Dimensions are truncated, so with a width of 1070 there are 53 columns covering x up to
        // 1059, and a sprite at x 1065 falls outside the grid and is never counted.
        this.densityGrid = new IntGrid((int) (ViewUtils.getScreenWidth() / CELL_SIZE), (int) (ViewUtils.getScreenHeight() / CELL_SIZE));
        this.clearFrames = 0;
        this.sounds = sounds;
        this.glHelper = glHelper;
    }

    @Override
    public final boolean update(long time) {
        // The base animation is stepped by a fixed 33 ms instead of the time argument.
        super.update(33L);

        ++this.frameCounter;

        // count the live particles in each grid cell
        Arrays.fill(densityGrid.cells, 0);

        for (LinkedQueue<SpriteParticle> cell : spritesByTexture.values()) {
            for (LinkedQueue.Node node = cell.head; node != null; node = node.next) {
                SpriteParticle particle = (SpriteParticle) node.value;
                // update returns true for a finished particle, which is unlinked here and so never
                // counted or recoloured.
                if (!particle.update()) {
                    // The int cast truncates toward zero, so a y of -5 gives row 0 and slightly
                    // negative positions still count in the first row or column.
                    int row = (int) (particle.position.posY / CELL_SIZE);
                    int col = (int) (particle.position.posX / CELL_SIZE);
                    boolean inBounds;
                    if (row >= 0 && row < densityGrid.height && col >= 0) {
                        inBounds = col < densityGrid.width;
                    } else {
                        inBounds = false;
                    }
                    if (inBounds) {
                        // Row 2, column 5 on a 54-column grid gives index 113.
                        int index = row * densityGrid.width + col;
                        densityGrid.cells[index]++;
                    }
                } else {
                    cell.unlink(node);
                }
            }
        }

        // Runs only after every queue has been counted, so each sprite sees the whole frame's
        // density, not a partial count.
        for (LinkedQueue<SpriteParticle> cell : spritesByTexture.values()) {
            for (LinkedQueue.Node node = cell.head; node != null; node = node.next) {
                ((SpriteParticle) node.value).updateColor();
            }
        }

        // A finished system is reset and dropped. If its layer has a nextLayer, a fresh system
        // for that parent is added in its place.
        LinkedQueue.Node curAsset = this.emitterSystems.head;
        while (curAsset != null) {
            ParticleSystem sys = (ParticleSystem) curAsset.value;
            if (sys.update()) {
                sys.onReset();
                this.emitterSystems.unlink(curAsset);
                if (sys.layer.nextLayer != null)
                    this.add(new ParticleSystem(sys.layer.nextLayer));
            }
            curAsset = curAsset.next;
        }
        // Every path returns false.
        return false;
    }

    /**
     * isSprite selects the SpriteParticle path. Any other particle must be a ParticleSystem. The queue
     * is chosen by frame at add time only.
     */
    public final void add(Particle particle) {
        particle.system = this;
        if (particle.isSprite) {
            SpriteParticle p = (SpriteParticle) particle;
            LinkedQueue<SpriteParticle> queue = this.spritesByTexture.get(p.frame);
            if (queue == null) {
                queue = new LinkedQueue<>();
                // A queue is created the first time a texture id is seen; clear empties queues but
                // never removes their keys, so the map only grows.
                this.spritesByTexture.put(p.frame, queue);
            }
            queue.add(p);
        } else {
            this.emitterSystems.add((ParticleSystem) particle);
        }
    }

    /**
     * Each queue is drained while holding its lock, and every nested system gets onReset before
     * being unlinked, matching what update does for finished systems.
     */
    public final void clear(boolean releaseTextures) {
        for (LinkedQueue<SpriteParticle> storage : spritesByTexture.values()) {
            synchronized (storage) {
                while (storage.size > 0) {
                    storage.unlink(storage.head);
                }
            }
        }
        for (LinkedQueue.Node node = this.emitterSystems.head; node != null; node = node.next) {
            ((ParticleSystem) node.value).onReset();
        }
        LinkedQueue<ParticleSystem> emitterSystems = this.emitterSystems;
        synchronized (emitterSystems) {
            while (emitterSystems.size > 0) {
                emitterSystems.unlink(emitterSystems.head);
            }
        }
        if (releaseTextures) {
            GlRenderer.releaseTextures();
        }

        this.frameCounter = 0;
    }

    /**
     * When no queue holds a sprite the method returns before drawing anything, nested systems
     * included.
     */
    public final void draw(Canvas canvas, boolean clearBuffer) {
        boolean paramsNotEmpty = false;
        for (LinkedQueue<SpriteParticle> layer : spritesByTexture.values()) {
            if (layer.size > 0) {
                paramsNotEmpty = true;
                break;
            }
        }
        if (!paramsNotEmpty) {
            // keep clearing for a few frames after the last particle is gone
            if (this.clearFrames <= 0)
                return;
            if (clearBuffer) {
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GlRenderer.checkGlError();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
                GlRenderer.checkGlError();
            }
            --this.clearFrames;
            return;
        } else {
            clearFrames = 10;
        }

        // The same flag gates disableAttribs at the end, so setup and teardown stay paired.
        if (clearBuffer)
            GlRenderer.clearAndDraw();

        for (LinkedQueue.Node node = emitterSystems.head; node != null; node = node.next) {
            ((ParticleSystem) node.value).draw(canvas);
        }

        for (LinkedQueue<SpriteParticle> layer : this.spritesByTexture.values()) {
            if (layer.size == 0) continue;
            float width, height;
            int color;
            for (LinkedQueue.Node pnode = layer.head; pnode != null; pnode = pnode.next) {
                SpriteParticle p = (SpriteParticle) pnode.value;
                // A sprite whose elapsedTime is still 0 is skipped entirely, trail included.
                if (p.elapsedTime != 0) {
                    color = p.renderColor;
                    width = p.scaledWidth;
                    height = p.scaledHeight;
                    if (p.trail != null) {
                        // Draws the newest trailIndex points except the last, each at the
                        // following point with size scaled by i / length; length 10 and trailIndex
                        // 4 give i 6 to 8, drawn at trail[7] to trail[9] at 0.6, 0.7 and 0.8 of
                        // full size.
                        for (int i = p.trail.length - p.trailIndex; i < p.trail.length - 1; i++) {
                            Vector2 curPos = p.trail[i];
                            Vector2 nextPos = p.trail[i + 1];
                            float dx = nextPos.posX - curPos.posX;
                            float dy = nextPos.posY - curPos.posY;
                            float distance2 = dy * dy + dx * dx;
                            // Skips steps of zero length and any of 100 pixels or more, since
                            // 10000 is the squared distance.
                            if (distance2 < 10000 && distance2 != 0) {
                                float progress = i / (float) p.trail.length;
                                p.system.glHelper.drawQuad(p.frame, nextPos.posX - width * progress / 2, nextPos.posY - height * progress / 2, nextPos.posX + width * progress / 2, nextPos.posY + height * progress / 2,
                                        p.rotation, color, p.texture.tintEnabled, p.tintAmount);
                            }
                        }
                    }
                    Vector2 pos = p.position;
                    // p.offsetX and p.offsetY come from the offset curves. The quad
                    // is centred on the shifted position using the scaled size.
                    float x1 = pos.posX + p.offsetX - width * 0.5f;
                    float y1 = pos.posY + p.offsetY - height * 0.5f;
                    float x2 = x1 + width;
                    float y2 = y1 + height;
                    // A frame of -1 draws no main quad, though its trail above is still drawn.
                    if (p.frame != -1) {
                        p.system.glHelper.drawQuad(p.frame, x1, y1, x2, y2,
                                p.rotation, color, p.texture.tintEnabled, p.tintAmount);
                    }
                }
            }
        }
        if (clearBuffer) {
            GlRenderer.disableAttribs();
        }
    }

    /**
     * Counts queued SpriteParticle instances only. Debris systems are not included.
     */
    public final int countParticles() {
        int cnt = 0;
        for (LinkedQueue<SpriteParticle> cell : spritesByTexture.values()) {
            cnt += cell.size;
        }
        return cnt;
    }
}
