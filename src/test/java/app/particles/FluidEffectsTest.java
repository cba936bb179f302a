/*
 * Runs the fluid presets in the test activity's particle engine and checks what they leave behind.
 * The first part starts the random fluid preset and checks that every particle its ForceField owns
 * moves at speed 20, and that there are 2200 of them. The second part clears the engine, starts
 * the smoke preset and checks that the first draw uploads the renderer's pixels, that the splats
 * fill the dye, and that reset ends a pointer stroke.
 */
package app.particles;

import static org.junit.Assert.*;
import static com.torletor.bubbleshooterpro.ActivityTestingParticleSystemTest.idle;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import animation.LinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class FluidEffectsTest {

    /**
     * Walks the engine's emitter list from its head and returns the first emitter of the given
     * class, or null if none matches; the raw Node gives an Object, hence the cast.
     */
    static <T> T find(ParticleWorld engine, Class<T> type) {
        for (LinkedQueue.Node node = engine.emitterSystems.head; node != null; node = node.next) {
            if (type.isInstance(node.value)) return type.cast(node.value);
        }
        return null;
    }

    @Test
    public void theFieldSteersItsParticlesAndTheSmokeTakesSplats() {
        ActivityTestingParticleSystem activity = Robolectric.setupActivity(ActivityTestingParticleSystem.class);
        // Letting 300 ms pass lets the activity set up its engine before presets are used.
        idle(300);
        ParticlePresets presets = activity.getPresets();
        ParticleWorld engine = ActivityTestingParticleSystem.engine;
        // Presets add their emitters to sharedGroup, so pointing it at this engine makes find see
        // them.
        ParticlePresets.sharedGroup = engine;

        presets.presetFluidRandom(presets.presetList.get(0));
        idle(1500);
        ForceField field = find(engine, ForceField.class);
        int steered = 0;
        for (LinkedQueue<SpriteParticle> queue : engine.spritesByTexture.values()) {
            for (LinkedQueue.Node<SpriteParticle> node = queue.head; node != null; node = node.next) {
                if (node.value.parent == field) {
                    // hypot gives the length of the base velocity: (12, 16), for example, gives
                    // 20, which passes within 0.01.
                    assertEquals(20, (float) Math.hypot(node.value.baseVelocity.posX, node.value.baseVelocity.posY), 0.01);
                    steered++;
                }
            }
        }
        assertEquals(2200, steered);

        // Clearing the fluid preset's emitters first means find returns the smoke's
        // FluidSimulation and no earlier emitter.
        engine.clear(false);
        presets.presetSmokeGL(presets.presetList.get(0));
        FluidSimulation smoke = find(engine, FluidSimulation.class);
        // the first frame uploads the whole picture that the renderer's workers paint
        smoke.draw(null);
        int[] uploaded = new int[smoke.renderer.pixels.length];
        // getPixels reads gridWidth by gridHeight from (0, 0) with a stride of gridWidth, so the
        // arrays can only match if pixels holds exactly that many entries.
        smoke.renderer.bitmap.getPixels(uploaded, 0, FluidSimulation.gridWidth, 0, 0, FluidSimulation.gridWidth, FluidSimulation.gridHeight);
        assertArrayEquals(smoke.renderer.pixels, uploaded);
        // Six seconds of frames goes past the splats that come 5 s in.
        idle(6000);
        // the splats 5 s in put colour into the dye, which the renderer uploads as a texture
        float dye = 0;
        // Adds all three dye components over every cell of the grid; any colour put in makes the
        // sum positive.
        for (FluidSimulation.Vec3[] column : smoke.dye.A.cells) {
            for (FluidSimulation.Vec3 cell : column) dye += cell.x + cell.y + cell.z;
        }
        assertTrue(dye > 0);

        // a finger lifted and put down elsewhere starts a new stroke: its first move adds no speed
        smoke.setPosition(100, 100);
        smoke.setPosition(103, 100);
        // Trace: the 3-pixel move in x reads as dx 30, ten times the move.
        assertEquals(30, smoke.pointers[0].dx, 0);
        // reset ends the stroke, so the 500-pixel jump that follows counts as a new first touch
        // and adds no speed in either axis.
        smoke.reset();
        smoke.setPosition(600, 900);
        assertEquals(0, smoke.pointers[0].dx, 0);
        assertEquals(0, smoke.pointers[0].dy, 0);
    }
}
