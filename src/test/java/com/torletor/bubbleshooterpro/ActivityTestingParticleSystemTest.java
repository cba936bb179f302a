package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.board.Prefs;
import app.particles.ParticlePresets;
import app.particles.ParticleSystem;
import app.particles.ParticleWorld;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ActivityTestingParticleSystemTest {

    // The screen paces its frames by the wall clock and the GL stand-in by the looper's clock, so
    // both advance together here.
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 33) {
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    // A finger on the screen: the window dispatches it to whichever view is on top there.
    static void touch(Activity activity, int action, float x, float y) {
        touch(activity, action, x, y, 0);
    }

    static void touch(Activity activity, int action, float x, float y, long later) {
        long now = SystemClock.uptimeMillis() + later;
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityTestingParticleSystem open() {
        ActivityTestingParticleSystem activity = Robolectric.setupActivity(ActivityTestingParticleSystem.class);
        idle(2000);
        return activity;
    }

    @Test
    public void choosingAPresetFromTheListPlaysIt() {
        ActivityController<ActivityTestingParticleSystem> controller = Robolectric.buildActivity(ActivityTestingParticleSystem.class);
        ActivityTestingParticleSystem activity = controller.get();
        // without the splash flag the side menu stays visible, slid out until the stage is tapped
        activity.animateSplash = false;
        controller.setup();
        idle(2000);
        touch(activity, MotionEvent.ACTION_DOWN, 800, 700);
        touch(activity, MotionEvent.ACTION_UP, 800, 700, 50);
        idle(1200);
        ParticlePresets presets = activity.getPresets();
        RecyclerView list = activity.findViewById(R.id.listViewTesting);
        assertEquals(46, list.getAdapter().getItemCount());
        int pos = presets.presetNames.indexOf("20 - Uniform Fireworks");
        tap(activity, list.getLayoutManager().findViewByPosition(pos).findViewById(R.id.imageItem));
        assertEquals(pos, Prefs.getInt(-1, "PresetPos"));

        idle(200);
        assertEquals(-1, activity.presetPos);
        assertEquals(pos, activity.lastPresetPos);
        boolean reserved = false;
        for (ActivityTestingParticleSystem.ScheduleEntry entry : activity.budget.entries) {
            reserved |= entry.cost == 60;
        }
        assertTrue(reserved);
        // the 60 sparks of its burst, besides the missile game's background image
        ParticleWorld engine = ActivityTestingParticleSystem.engine;
        assertTrue(engine.countParticles() > 60);
        idle(4000);
        // the sparks live 3 s
        assertTrue(engine.countParticles() < 10);
    }

    // Peak live particles as selectPreset plays the preset, on a group of its own so that only
    // its particles count. The rockets of an arranged burst are launched before any particle is
    // alive, so this runs on for twice the preset's declared frames.
    static int peak(ParticlePresets presets, ParticlePresets.PresetInfo info) {
        ParticleWorld group = new ParticleWorld(presets.sounds, null);
        ParticlePresets.sharedGroup = group;
        info.factory.create(info);
        ParticlePresets.sharedGroup = null;
        int peak = 0;
        for (int frame = 0; frame < 2 * info.lifetime; frame++) {
            group.update(33);
            peak = Math.max(peak, group.countParticles());
        }
        return peak;
    }

    @Test
    public void presetsRunWithinTheBudgetsTheyReserve() {
        ParticlePresets presets = open().getPresets();
        HashMap<String, Integer> peaks = new HashMap<>();
        for (ParticlePresets.PresetInfo info : presets.presetList) {
            // the missiles reserve a token 20; random launch times vary Lines by about a tenth
            if (info.maxParticles > 20) {
                int peak = peak(presets, info);
                peaks.put(info.presetName, peak);
                assertTrue(info.presetName + ": " + peak, peak > 0 && peak <= info.maxParticles * 1.15);
            }
        }
        // these make what they reserve, which the body of another preset would not
        for (String name : new String[] {"7 - Particle Illusion - fireworks burst blue 1", "Lines", "Fireworks"}) {
            int budget = presets.presetsByName.get(name).maxParticles;
            assertEquals(name, budget, peaks.get(name), budget * 0.2);
        }
    }

    @Test
    public void pauseStepRewindAndSoundActOnTheRunningSystem() {
        ActivityTestingParticleSystem activity = open();
        ParticleWorld engine = ActivityTestingParticleSystem.engine;
        activity.findViewById(R.id.imagePlayStop).performClick();
        int frame = engine.frameCounter;
        idle(500);
        assertEquals(frame, engine.frameCounter);

        // each step runs one scheduler tick; the first after a pause of over a second is spent
        // on resynchronising the clock
        for (int i = 0; i < 3 && engine.frameCounter == frame; i++) {
            activity.findViewById(R.id.imageNextSteps).performClick();
            idle(300);
            assertEquals(0, activity.pendingIndex);
        }
        assertEquals(frame + 1, engine.frameCounter);

        // rewind clears the engine and plays the last preset again
        activity.findViewById(R.id.imageRewind).performClick();
        assertEquals(activity.lastPresetPos, activity.presetPos);
        idle(200);
        assertEquals(-1, activity.presetPos);
        assertEquals(1, activity.budget.entries.size());
        assertTrue(engine.emitterSystems.size + engine.countParticles() > 0);

        assertTrue(Prefs.getBoolean("SoundOn", true));
        activity.findViewById(R.id.imageSound).performClick();
        assertFalse(Prefs.getBoolean("SoundOn", true));
        assertFalse(engine.sounds.enabled);
    }

    @Test
    public void touchDragsTheEmitterAndDoubleTapReplaysTheDrag() {
        ActivityTestingParticleSystem activity = open();
        activity.presetPos = activity.getPresets().presetNames.indexOf("21 - Uniform Fireworks 2");
        idle(300);
        touch(activity, MotionEvent.ACTION_DOWN, 540, 700);
        touch(activity, MotionEvent.ACTION_MOVE, 580, 740);
        idle(100);
        touch(activity, MotionEvent.ACTION_MOVE, 600, 760);
        idle(100);
        touch(activity, MotionEvent.ACTION_MOVE, 640, 800);
        touch(activity, MotionEvent.ACTION_UP, 640, 800);
        ParticleSystem emitter = activity.draggedSystem;
        assertEquals("MainEmitter", emitter.config.name);
        assertEquals(640, emitter.position.posX, 0);
        assertEquals(800, emitter.position.posY, 0);
        int recorded = activity.sprites.size();
        assertTrue(recorded >= 2);

        // moved elsewhere, a double tap away from every emitter replays the recorded path
        emitter.setPosition(0, 0);
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_UP, 100, 100, 50);
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100, 150);
        touch(activity, MotionEvent.ACTION_UP, 100, 100, 200);
        idle(1000);
        assertEquals(recorded, activity.sprites.size());
        assertEquals(640, emitter.position.posX, 0);
        assertEquals(800, emitter.position.posY, 0);
    }

    @Test
    public void tappingEveryMissileWinsTheRoundAndNextStartsTheNext() {
        ActivityTestingParticleSystem activity = open();
        ParticlePresets presets = activity.getPresets();
        ViewGroup stage = activity.findViewById(R.id.layoutStageMissiles);
        View winning = activity.findViewById(R.id.layoutWinning);
        int level = Prefs.getLevel();

        View missile = null;   // the topmost, which no other missile covers
        for (int i = stage.getChildCount() - 1; i >= 0 && missile == null; i--) {
            if (stage.getChildAt(i).getTag() instanceof Integer) missile = stage.getChildAt(i);
        }
        tap(activity, missile);
        idle(200);
        assertTrue(presets.presetList.get(activity.lastPresetPos).presetName.startsWith("Missile"));
        assertNull(missile.getParent());

        // paused, the fired presets wait, which keeps the round quick
        activity.findViewById(R.id.imagePlayStop).performClick();
        for (int t = 0; t < 1000 && winning.getVisibility() != View.VISIBLE; t++) {
            for (int i = stage.getChildCount() - 1; i >= 0; i--) {
                View m = stage.getChildAt(i);
                if (m.getTag() instanceof Integer) tap(activity, m);
            }
            idle(200);
        }
        assertEquals(View.VISIBLE, winning.getVisibility());
        activity.findViewById(R.id.imagePlayStop).performClick();
        idle(500);
        assertEquals("WinScreenAndConfetti", presets.presetList.get(activity.lastPresetPos).presetName);

        tap(activity, activity.findViewById(R.id.layoutNext));
        idle(4000);
        assertEquals(View.GONE, winning.getVisibility());
        assertEquals(level + 1, Prefs.getLevel());
        boolean missiles = false;
        for (int i = 0; i < stage.getChildCount(); i++) missiles |= stage.getChildAt(i).getTag() instanceof Integer;
        assertTrue(missiles);
    }
}
