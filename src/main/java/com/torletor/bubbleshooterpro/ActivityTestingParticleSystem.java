/*
 * An activity that plays particle presets on one ParticleWorld kept in the static engine field,
 * while ParticleBudget caps how many particle slots the playing presets may reserve at once.
 * onCreate builds the engine when useEngine is set, registers it with AnimationScheduler, sets the
 * sound icon from the saved preference and schedules a setup task. drawFrame advances the
 * scheduler on frame-timer ticks and draws the engine on every call. selectPreset consumes
 * presetPos, reserves budget slots and resets presetPos to -1. BubbleSpawner places groups of
 * firework launch points along the lower screen and schedules a TargetDispatchTask after each
 * call. onPause and onResume copy paused into AnimationScheduler.paused.
 */
package com.torletor.bubbleshooterpro;

import app.board.Prefs;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.AnimationScheduler;
import animation.CountdownTimer;
import animation.ExitBackCallback;
import animation.GlRenderer;
import animation.NoOpBackCallback;
import animation.RecyclerAdapter;
import animation.UnityAdsManager;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.ParticlePresets;
import app.particles.ParticleSystem;
import app.particles.ParticleWorld;

import app.tasks.DispatchRunnable;
import app.tasks.TargetDispatchTask;
import app.tasks.EffectTask;
import app.tasks.MenuActionTask;
import app.tasks.MissileSpawnTask;
import app.tasks.ScreenSetupRunnable;
import app.tasks.ScreenSetupTask;

import app.base.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ActivityTestingParticleSystem extends AppActivity {

    /**
     * Records slots reserved by presets as ScheduleEntry cost and expiry pairs, against a fixed
     * limit of 30000 slots. checkBudget reads engine.frameCounter, so engine must be non-null when
     * it runs.
     */
    public static final class ParticleBudget {
        public ArrayList<ScheduleEntry> entries = new ArrayList<>();

        // Returns 0 if *cost* fits into the particle budget, otherwise the
        // latest expiry frame among the current entries.
        public final int checkBudget(int cost) {
            // An entry whose expiry is at or before the current frame is dropped, so its slots
            // come free on exactly its expiry frame.
            int current = engine.frameCounter;

            // Remove expired entries
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).expiry <= current) {
                    // The i-- keeps the index on the element that shifted into position i, which
                    // would otherwise be skipped.
                    entries.remove(i);
                    i--;
                }
            }

            // Calculate total slots in use
            int totalSlotsInUse = 0;
            for (int i = 0; i < entries.size(); i++) {
                totalSlotsInUse += entries.get(i).cost;
            }

            // Check if adding cost exceeds budget
            if (totalSlotsInUse + cost > 30000) {
                // Example: entries of 20000 and 9000 plus a cost of 2000 total 31000, which is
                // over the limit, so the latest expiry is returned. With no entries left and a
                // cost above 30000, nothing is found and 0 comes back, the same value as a fit.
                int maxExpiration = 0;
                for (int i = 0; i < entries.size(); i++) {
                    if (maxExpiration < entries.get(i).expiry) {
                        maxExpiration = entries.get(i).expiry;
                    }
                }
                return maxExpiration;
            }
            return 0;
        }
    }

    /**
     * Static, so ParticleBudget can read it. onDestroy sets it to null, and drawFrame returns
     * false while it is null.
     */
    public static ParticleWorld engine;
    /**
     * When set, the next selectPreset clears the engine and every budget entry before playing,
     * then resets the flag.
     */
    public boolean needsRefresh=false;

    /**
     * Each spawn call places at most one launch point and then schedules its next step. Points
     * come in groups that share one preset and firework icon.
     */
    public static final class BubbleSpawner {
        public int groupSize;
        public int placedCount;
        public int maxCount;
        public ArrayList<Integer> presetIndices;
        public int currentColor = -1;
        public int colorIndex = 0;
        /**
         * -1 means no group is in progress, so the next placement starts a new group with the next
         * preset and icon.
         */
        public int remaining = -1;
        /**
         * Holds the x coordinates in use. Placement stops while it holds 70, and the spawner
         * finishes only when it is empty after maxCount placements.
         */
        public HashSet<Integer> usedPositions = new HashSet<>();
        public int[] fireworkIcons = {
                R.drawable.fireworks_bomb01, R.drawable.fireworks_bomb02,
                R.drawable.fireworks_bomb03, R.drawable.fireworks_bomb04,
                R.drawable.fireworks_bomb05, R.drawable.fireworks_bomb06,
                R.drawable.fireworks_bomb07, R.drawable.fireworks_bomb08,
        };
        /**
         * Starts at -1 so that the first group gets icon index 0.
         */
        public int fireworkIndex = -1;
        public boolean finished = false;
        public ArrayHolder<Integer> colorSequence = new ArrayHolder<>(new Integer[]{
                R.color.teal_200, R.color.YELLOW,R.color.orange,
                R.color.magenta, R.color.blue2, R.color.RED,
                R.color.GREEN});
        public ActivityTestingParticleSystem owner;

        public BubbleSpawner(ActivityTestingParticleSystem activity) {
            this.owner = activity;
        }

        public final void spawn() {
            if (finished) return;
            // Finishing needs both maxCount placements and an empty usedPositions. After that,
            // finished blocks further calls and a DispatchRunnable with code 3 runs after 2000 ms.
            boolean allPlaced = placedCount >= maxCount && usedPositions.size() == 0;
            if (allPlaced) {
                finished = true;
                ViewUtils.runDelayed(2000, new DispatchRunnable(3, this));
                return;
            }
            boolean paused = owner.paused;
            // While paused, after maxCount placements, or with 70 positions in use, no point is
            // placed, but the next step below is still scheduled.
            boolean atLimit = placedCount >= maxCount || usedPositions.size() >= 70;
            if (!paused && atLimit == false) {
                if (remaining < 0) {
                    // Example: a range result of 5 gives groupSize 4 and remaining 4. The calls
                    // then place positionIndex 0 to 4, which is five points, and the last call
                    // leaves remaining at -1.
                    groupSize = ViewUtils.randomIntRange(4, 6) - 1;
                    remaining = groupSize;
                    // presetIndices must be set and non-empty. colorIndex walks through it and
                    // wraps by its size.
                    currentColor = presetIndices.get(colorIndex);
                    colorIndex = (colorIndex + 1) % presetIndices.size();
                    fireworkIndex += 1;
                    // Each new group gives its preset the next of the eight firework icons,
                    // wrapping after the last.
                    owner.getPresets().presetList.get(currentColor).imageRes =
                        fireworkIcons[fireworkIndex % fireworkIcons.length];
                }
                remaining--;
                // Example: width 1080 and groupSize 4 give a segment of (1080-200)/5 = 176. The
                // points then fall from x 100 to about 980, each at a random offset inside its own
                // segment.
                int segment = ((int) ViewUtils.getScreenWidth() - 200) / (groupSize + 1);
                int randomIntRange = ViewUtils.randomIntRange(0, segment);
                int positionIndex = groupSize - remaining - 1;
                int rawX = randomIntRange + 100 + (positionIndex * segment);
                // Snaps x down to a multiple of 50, so 337 becomes 300.
                int x = (rawX / 50) * 50;
                int y = (int) (ViewUtils.getScreenHeight() * 0.92f);
                // A taken x moves the point 10 left and 10 down. y is capped at 2000.
                while (usedPositions.contains(x)) {
                    x -= 10;
                    y += 10;
                    if (y > 2000) {
                        y = 2000;
                    }
                }
                // If the shifting pushed x below zero, the point takes the first free x counting
                // up from 1.
                if (x < 0) {
                    x = 1;
                    while (usedPositions.contains(x)) {
                        x++;
                    }
                }
                // x is recorded and counted here, before MissileSpawnTask runs on the UI thread.
                usedPositions.add(x);
                placedCount++;
                ViewUtils.runOnUiThread(owner, new MissileSpawnTask(this, x, y));
            }
            // The wait is 100 ms between points of a group. After a group ends it is
            // randomIntRange(3000, 3500), and it is 1000 ms while paused.
            int delay = remaining < 0 ? ViewUtils.randomIntRange(3000, 3500) : 100;
            if (owner.paused) {
                delay = 1000;
            }
            ViewUtils.runDelayed(delay, new TargetDispatchTask(2, this));
        }
    }

    public RecyclerAdapter<String> presetAdapter;
    public ParticleSystem draggedSystem;
    public ActivityTestingParticleSystem activity;

    public ParticlePresets particlePresets;
    public UnityAdsManager unityAds=null;
        public int pendingIndex = -1;
    /**
     * cost is the number of particle slots reserved. expiry is the engine frame on which
     * checkBudget drops the entry.
     */
    public static final class ScheduleEntry {
        public int cost;
        public int expiry;
    }
    /**
     * Hands out items in turn: items[index] is the next one, and index wraps to 0 after the last.
     */
    public static final class ArrayHolder<T> {
        public final T[] items;
        public int index;

        public ArrayHolder(T[] items) {
            this.items = items;
        }
    }
public ImageView coverImage, menuImage, previewImage;
    public boolean paused = false;
    /**
     * The preset index waiting to be played, or -1 for none. onCreate overwrites the default, and
     * selectPreset resets it after use.
     */
    public int presetPos = 10;
    /**
     * The preset played last. selectPreset checks whether it is hidden to decide whether to wipe
     * the engine.
     */
    public int lastPresetPos = -1;
    public GlRenderer loop = null;
    public ParticleBudget budget = new ParticleBudget();

public boolean hintShown=false;
    /**
     * useEngine picks the shared engine path in selectPreset, exitOnBack picks the back callback
     * in onCreate, and resetPreset drops the saved preset position in onCreate.
     */
    public boolean useEngine = true;
    public boolean showLoader = true;
    public boolean animateSplash = true;
    public boolean resetPreset =  true;
    public boolean exitOnBack =  true;
    /**
     * drawFrame advances the scheduler only on calls where restart() returns true.
     */
    public CountdownTimer frameTimer = new CountdownTimer(33);

    public boolean busy= false;
    public ArrayList<Vector2> sprites=new ArrayList<>();
    public ArrayList<Long> eventTimes=new ArrayList<>();
    /**
     * Advances the scheduler only when canAdvance is set and the frame timer restarts; the return value
     * reports that tick.
     */
    public final boolean drawFrame(Canvas canvas,boolean canAdvance) {
        // With no engine nothing is drawn, which is the case after onDestroy.
        if(engine==null)return false;
        boolean ticked = false;

        if (canAdvance && frameTimer.restart()) {
            AnimationScheduler.tick();
            // Each tick also posts a ScreenSetupTask with code 4 to the UI thread.
            ViewUtils.runOnUiThread(this, new ScreenSetupTask(this, 4));
            ticked = true;
        }
        // Clears the engine whenever it holds no emitterSystems and no particles, on every such frame.
        boolean engineIdle = engine.emitterSystems.size +
                engine.countParticles() == 0;
        if(engineIdle){
            engine.clear(true);
        }
        // Drawing happens on every call, whether or not the scheduler ticked.
        engine.draw(canvas,true);

        return ticked;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        File dir = ViewUtils.baseDir;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        ViewUtils.screenWidth = -1;
        ViewUtils.screenHeight = -1;
        ViewUtils.hideSystemUi(this);
        if (exitOnBack) {
            ExitBackCallback backCallback = new ExitBackCallback();
            getOnBackPressedDispatcher().addCallback(backCallback);
        }else {
            NoOpBackCallback backCallback = new NoOpBackCallback();
            getOnBackPressedDispatcher().addCallback(backCallback);
        }
        setContentView(R.layout.activity_testing_particle_system);
        activity= this;
        final View splashLayout = findViewById(R.id.layoutSplash);
        ViewUtils.setVisible(splashLayout);
        final TextView splashText = (TextView) findViewById(R.id.textSplash);
        // The splash text starts fully transparent. ScreenSetupRunnable with code 3 is then posted
        // to that view.
        splashText.setAlpha(0);
        ViewUtils.postRunnable(splashText,new ScreenSetupRunnable(3,splashText));
   

        // Clears the scheduler before this activity's engine is added, so only the new engine
        // remains registered.
        AnimationScheduler.clear();
        
        {

        if(useEngine){

            // The engine takes its sounds from the presets and is enabled here, but
            // updateSoundIcon then sets enabled from the saved preference.
            engine = new ParticleWorld(getPresets().sounds,null);
            engine.sounds.enabled=true;
            AnimationScheduler.add(engine);
        }
        }
        
// Needs engine, since updateSoundIcon writes engine.sounds.
updateSoundIcon(R.id.imageSound, Prefs.getBoolean("SoundOn",true),false);
        final View soundIcon = findViewById(R.id.imageSound);
        ViewUtils.setOnClickAction(soundIcon,new MenuActionTask(this,0));
        // When resetPreset is set, the loaded value is replaced by -1, so selectPreset does
        // nothing until a preset is chosen.
        presetPos = Prefs.getInt(5, "PresetPos");
        if (resetPreset) {
            presetPos = -1;
        }
        // ScreenSetupTask with code 0 runs after 1000 ms.
        ViewUtils.runDelayed(1000, new ScreenSetupTask(this, 0));

    }

    @Override
    public final void onDestroy() {
        if(loop != null) {
            // Releases the surface, then clears the engine and releases its sound pool. Nulling
            // the static engine makes drawFrame stop drawing.
            loop.destroySurface();
        }
        if(engine != null) {
            engine.clear(true);
            engine.sounds.soundPool.release();
            engine = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // BubbleSpawner also reads paused and skips placements while it is set.
        paused = true;
        AnimationScheduler.paused=true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        AnimationScheduler.paused=false;

    }

    // Plays the selected preset if the particle budget allows it.
    public final void selectPreset() {
        // Returns when no preset is pending, so repeat calls after a play do nothing.
        if(presetPos==-1)return;
        boolean playPreset =true;
        if(useEngine) {
            // A hidden current or previous preset, or needsRefresh, wipes the engine and every
            // budget entry, so the next check starts from an empty budget.
            boolean currentVisible = presetPos == -1 ||
                    !getPresets().isHidden(presetPos);
            boolean previousVisible = lastPresetPos == -1 ||
                    !getPresets().isHidden(lastPresetPos);
            if (currentVisible == false|| previousVisible == false || needsRefresh) {
                needsRefresh=false;
                engine.clear(true);
                budget.entries.clear();
            }
            // A nonzero result means the preset does not fit. It is then neither played nor given
            // a budget entry.
            int freeAtFrame = budget.checkBudget(getPresets().presetList.get(presetPos).maxParticles);
            if (freeAtFrame > 0) {
                playPreset = false;
            } else {
                // Add entry for slots
                ScheduleEntry budgetEntry = new ScheduleEntry();
                budgetEntry.cost = getPresets().presetList.get(presetPos).maxParticles;
                // Expiry is counted in engine frames. Example: frameCounter 100 and lifetime 60
                // free the slots at frame 160.
                budgetEntry.expiry = engine.frameCounter + getPresets().presetList.get(presetPos).lifetime;
                budget.entries.add(budgetEntry);
            }
            if (playPreset) {
                ParticlePresets.sharedGroup = engine;
                getPresets().presetList.get(presetPos).factory.create(getPresets().presetList.get(presetPos));
            }
        }else{
            // Without useEngine no budget check is made. The old engine is cleared and its first
            // scheduler entry with a matching id is removed, and the factory's return value
            // becomes the new engine.
            if(engine!=null){
                engine.clear(true);
                long id = engine.id;
                for (int i = 0; i < AnimationScheduler.animations.size(); i++) {
                    if(AnimationScheduler.animations.get(i).id==id){
                        AnimationScheduler.animations.remove(i);
                        break;
                    }
                }

            }
            engine = getPresets().presetList.
                    get(presetPos).factory.
                    create(getPresets().presetList.get(presetPos));
        }
        // The pending index is used up here. lastPresetPos keeps it for the hidden check on the
        // next call, and EffectTask is told whether the preset played.
        pendingIndex = -1;
        lastPresetPos = presetPos;
        presetPos = -1;
        ViewUtils.runOnUiThread(this, new EffectTask(this, playPreset,0));
    }

    public final ParticlePresets getPresets() {
        // Created on first use, so any method may call this before or after onCreate.
        if(particlePresets==null){
            particlePresets =new ParticlePresets(this);
        }
        return particlePresets;
    }

    /**
     * viewId is the id of the ImageView looked up. soundOn also sets engine.sounds.enabled,
     * so engine must be non-null. Only save writes the preference.
     */
    public final void updateSoundIcon(int viewId,boolean soundOn,boolean save){
        final ImageView icon = (ImageView) findViewById(viewId);
        ViewUtils.setImageResource(icon, soundOn ? R.drawable.sound_on : R.drawable.sound_off);
        engine.sounds.enabled=soundOn;
        if(save) {
            Prefs.putBoolean("SoundOn", soundOn);
        }
    }
    public final void applySettings(){
        // Flips the saved setting. Both icons show the opposite of wasOn, but only the second call
        // saves it. The label names the new state, so wasOn true reads "Sound is Off". Both calls
        // write engine.sounds, so the engine must exist.
        boolean wasOn = Prefs.getBoolean("SoundOn", true);
        updateSoundIcon(R.id.imageMenuSound,!wasOn,false);
        updateSoundIcon(R.id.imageSound,!wasOn,true);
        ((android.widget.TextView)findViewById(R.id.textSound)).setText(new StringBuilder("Sound is ").append(wasOn?"Off":"On").toString());
        
    }
    public final void updateCoverVisibility(View itemView,int position){
        // A null view is ignored.
        if(itemView==null)return;
        boolean presetHidden = getPresets().isHidden(position);
        boolean hideCover;
        if(!presetHidden){
            // Shows the cover only for a preset that is not hidden and does not currently fit the
            // budget. checkBudget also prunes expired entries as a side effect.
            int freeAtFrame = budget.checkBudget(getPresets().presetList.get(position).maxParticles);
            hideCover=freeAtFrame==0;
        }else{
            // A hidden preset always hides its cover, and no budget check is made for it.
            hideCover=presetHidden;
        }
        ViewUtils.setVisibleIf(itemView.findViewById(R.id.imageCover), !hideCover);
    }
    public final void toggleSideMenu(){
        ConstraintLayout sideMenu = (ConstraintLayout) findViewById(R.id.layoutSideMenu);
        // The slide distance uses the menu's height. Example: a height of 1000 moves a menu at x 0
        // to -700. Any other x, including one in mid-animation, sends it back to 0.
        int slideDistance =  ViewUtils.getViewHeight(sideMenu);
        if(sideMenu.getX()==0){
            ViewUtils.animateFloatProperty(sideMenu,"x",-slideDistance*0.7f);
        }else{
            ViewUtils.animateFloatProperty(sideMenu,"x",0.0f);
        }
    }

}
