/*
 * Builds a catalogue of particle effect presets and loads the sounds used with them. Construction
 * first fills a SoundManager and keeps selected sound ids in static fields. It then builds a table
 * of PresetInfo entries, each holding a factory that points either to this class's presetN methods
 * or to an EmitterPresets instance. Each entry is then registered into a name map, an ordered list
 * and a name list, and its thumbnail bitmap is decoded. Callers choose an entry by list position
 * or by name and call its factory to get a ParticleWorld; createGroup and createMainEmitter build
 * emitters and worlds without the table.
 */
package app.particles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import animation.AnimationScheduler;
import animation.GlRenderer;
import animation.SoundManager;
import animation.ViewUtils;
import animation.Vector2;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;
import java.util.HashMap;

import particles.EffectFactory;
import particles.EmitterPresets;

import effects.PresetBuilder;

/** Demo like presets*/
public final class ParticlePresets extends EffectFactory {
    /**
     * Keyed by display name. Several names repeat in the table, for example "Missile04" for ids
     * 52, 57 and 65, so put keeps only the last entry with that name, while presetList and
     * presetNames keep every entry.
     */
    public HashMap<String,PresetInfo> presetsByName = new HashMap<>();
    /**
     * Entries in the order of the presets array. Positions here are the indices isHidden expects,
     * and presetNames holds the matching name at the same position.
     */
    public ArrayList<PresetInfo> presetList = new ArrayList<>();
    public ArrayList<String> presetNames = new ArrayList<>();
    /**
     * Static, so every instance shares it: each PresetInfo constructor takes its presetIndex from
     * it and then increments it.
     */
    public static int presetCounter = 0;
    static public float minSpeed;
    static public float maxSpeed;
    static public float[] hueValues;
    static public float[] alphaValues;
    public static float[] sizeValues;

    /**
     * Java runs the super constructor first, then the field initializers (the empty collections
     * and presets = null), and only then createEmitterPresets, so the collections exist before
     * registration fills them.
     */
    public ParticlePresets(Activity newActivity) {
        super(newActivity);
        createEmitterPresets();
    }

    /**
     * Per-instance manager. The static sound id fields are filled from whichever instance assigned
     * them last, so they hold ids from that instance's manager.
     */
    public SoundManager sounds;
    public EmitterPresets engine;
    /**
     * Set from loadSound's return value. Constructing another ParticlePresets overwrites these
     * with ids from its own SoundManager.
     */
    public static int crackleSoundId;
    public static int explodeSoundId02;
    public static int explodeSoundId03;
    public static int explodeSoundId05;

    // Sound
    public static int swoosh01SoundId;
    public static int swoosh03SoundId;
    public static int swoosh04SoundId;
    public static int swoosh05SoundId;

    public static int wistle01SoundId;
    public static int wistle02SoundId;
    public static int wistle03SoundId;

    public static int levelWinSoundId;
    public static int wordWipedSoundId;

    public static int sword01SoundId;
    public static int sword02SoundId;

    public static int ballSelectedSoundId;
    public static int introSoundId;
    public static int bloop03SoundId;

    /**
     * Runs two blocks in order: sound loading, then building and registering the preset table. The
     * table is built only while presets is null, but the three collections are cleared and
     * refilled from presets on every call.
     */
    void createEmitterPresets() {
        {
            sounds = new SoundManager(activity);
            // A call whose return value is dropped still passes its resource to the manager, but
            // no field here keeps an id for it.
            sounds.loadSound("", 1.0f, R.raw.level_won01);
            sounds.loadSound("", 1.0f, R.raw.level_start);
            sounds.loadSound("", 1.0f, R.raw.ball_selected);
            crackleSoundId = sounds.loadSound("", 1.0f, R.raw.crackling01);
            sounds.loadSound("", 1.0f, R.raw.explode01);
            explodeSoundId02 = sounds.loadSound("", 1.0f, R.raw.explode02);
            explodeSoundId03 = sounds.loadSound("", 1.0f, R.raw.explode03);
            sounds.loadSound("", 0.6f, R.raw.explode04);
            explodeSoundId05 = sounds.loadSound("", 0.6f, R.raw.explode05);
            // Swoosh
            swoosh01SoundId = sounds.loadSound("", 0.1f, R.raw.swoosh01);
            sounds.loadSound("", 0.2f, R.raw.swoosh02);
            swoosh03SoundId = sounds.loadSound("", 0.2f, R.raw.swoosh03);
            swoosh04SoundId = sounds.loadSound("", 0.05f, R.raw.swoosh04);
            swoosh05SoundId = sounds.loadSound("", 1.0f, R.raw.swoosh05);
            // Whistle
            wistle01SoundId = sounds.loadSound("", 0.5f, R.raw.wistle01);
            wistle02SoundId = sounds.loadSound("", 0.3f, R.raw.wistle02);
            wistle03SoundId = sounds.loadSound("", 0.5f, R.raw.wistle03);

            levelWinSoundId = sounds.loadSound("", 1.0f, R.raw.levelwin01);
            wordWipedSoundId = sounds.loadSound("", 0.5f, R.raw.word_wiped);

            sword01SoundId = sounds.loadSound("", 1.0f, R.raw.sword01);
            sword02SoundId = sounds.loadSound("", 1.0f, R.raw.sword02);

            ballSelectedSoundId = sounds.loadSound("", 1.0f, R.raw.ball_selected);
            introSoundId = sounds.loadSound("", 1.0f, R.raw.intro);

            sounds.loadSound("", 1.0f, R.raw.bloop01);
            sounds.loadSound("", 1.0f, R.raw.bloop02);
            bloop03SoundId = sounds.loadSound("", 0.1f, R.raw.bloop03);
            sounds.loadSound("", 1.0f, R.raw.bloop04);
        }
        {
            // The engine:: method references in the table are bound to this EmitterPresets object
            // at the moment the array is built.
            engine = new EmitterPresets(activity);
            // When called from the constructor, presets is always null, so the table is built
            // then; a later call reuses the existing array.
            if (presets == null) {
                // Each preset*c value becomes an entry's maxParticles and the number after it
                // becomes its lifetime. For example, entry 7 gets 29431 and 171, and entry 21 gets
                // liveCount (4560) and lifetime (145).
                int preset7c = 29431;
                int preset7l = 171;
                int preset21c = 4560;
                int preset22c = 1696;
                int preset23c = 8248;
                int preset26c = 3654;
                int preset27c = 2294;
                int preset30c = 1079;
                int preset31c = 28010;
                int preset32c = 23094;
                int preset33c = 12307;
                int preset36c = 28116;
                int preset38c = 4359;
                int preset40c = 1843;
                int preset41c = 3080;
                int preset42c = 3686;
                int preset43c = 1046;
                int preset44c = 1008;
                int preset45c = 4362;
                int liveCount = preset21c;
                int lifetime = 145;
                // Only this array is registered, and its order sets each entry's presetIndex, its
                // position in presetList and the order of presetNames. Every constructor call
                // advances presetCounter, and building the second array advances it further.
                presets = new PresetInfo[] {
                        new PresetInfo( 7, "7 - Particle Illusion - fireworks burst blue 1", this::preset7, "this::preset7", -1, preset7c, preset7l ),
                        new PresetInfo(14, "Large Fireworks", engine::presetEx22, "presetEx2::presetEx22", -1, 9421, 120 ),
                        new PresetInfo(20, "20 - Uniform Fireworks", this::preset20, "this::preset20", -1, 60, 20 ),
                        new PresetInfo(21, "21 - Uniform Fireworks 2", this::preset21, "this::preset21", -1, liveCount, lifetime ),
                        new PresetInfo(22, "22 - Rising in Zigzag Motion", this::preset22, "this::preset22", -1, preset22c, 385 ),
                        new PresetInfo(23, "23 - Double Rising in Diagonally", this::preset23, "this::preset23", -1, preset23c, 435 ),
                        new PresetInfo(26, "Spiral Particles", engine::presetEx02, "presetEx2::presetEx02", -1, preset26c, 268 ),
                        new PresetInfo(27, "Curling", engine::presetEx03, "presetEx2::presetEx03", -1, preset27c, 199 ),
                        new PresetInfo(30, "Circles", engine::presetEx06, "presetEx2::presetEx06", -1, preset30c, 236 ),
                        new PresetInfo(31, "Using VelocityXY based on points", engine::presetEx07, "presetEx2::presetEx07", -1, preset31c, 400 ),
                        new PresetInfo(32, "Lines", engine::presetEx08, "presetEx2::presetEx08", -1, preset32c, 344 ),
                        new PresetInfo(33, "Using Route Class", engine::presetEx09, "presetEx2::presetEx09", -1, preset33c, 173 ),
                        new PresetInfo(36, "Fireworks", engine::presetEx12, "presetEx2::presetEx12", -1, preset36c, 290 ),
                        new PresetInfo(38, "Rising like fountain", engine::presetEx14, "presetEx2::presetEx14", -1, preset38c, 302 ),
                        new PresetInfo(40, "Rising like sun", engine::presetEx16, "presetEx2::presetEx16", -1, preset40c, 234 ),
                        new PresetInfo(41, "Ring", engine::presetEx17, "presetEx2::presetEx17", -1, preset41c, 263 ),
                        new PresetInfo(42, "Rising", engine::presetEx18, "presetEx2::presetEx18", -1, preset42c, 216 ),
                        new PresetInfo(43, "Ellipse", engine::presetEx19, "presetEx2::presetEx19", -1, preset43c, 260 ),
                        new PresetInfo(44, "Rising", engine::presetEx20, "presetEx2::presetEx20", -1, preset44c, 378 ),
                        new PresetInfo(45, "Image Explode", engine::presetEx21, "presetEx2::presetEx21", -1, preset45c, 202 ),
                        new PresetInfo(46, "WinScreenAndConfetti", engine::presetEx29, "presetEx2::presetEx29", -1, 20, 202 ),
                        new PresetInfo(47, "PlaceBitmap", engine::presetEx36, "presetEx2::presetEx36", -1, 20, 202 ),
                        new PresetInfo(48, "Missile01", engine::presetEx23, "presetEx2::presetEx23", -1, 20, 202 ),
                        new PresetInfo(49, "Missile02", engine::presetEx24, "presetEx2::presetEx24", -1, 20, 202 ),
                        new PresetInfo(50, "Missile05", engine::presetEx27, "presetEx2::presetEx27", -1, 20, 202 ),
                        new PresetInfo(51, "Missile03", engine::presetEx25, "presetEx2::presetEx25", -1, 20, 202 ),
                        new PresetInfo(52, "Missile04", engine::presetEx26, "presetEx2::presetEx26", -1, 20, 202 ),
                        new PresetInfo(53, "Missile15", engine::presetEx39, "presetEx2::presetEx39", -1, 20, 202 ),
                        new PresetInfo(54, "Missile10", engine::presetEx33, "presetEx2::presetEx33", -1, 20, 202 ),
                        new PresetInfo(55, "Missile06", engine::presetEx28, "presetEx2::presetEx28", -1, 20, 202 ),
                        new PresetInfo(56, "Missile11", engine::presetEx34, "presetEx2::presetEx34", -1, 20, 202 ),
                        new PresetInfo(57, "Missile04", engine::presetEx26, "presetEx2::presetEx26", -1, 20, 202 ),
                        new PresetInfo(58, "Missile12", engine::presetEx35, "presetEx2::presetEx35", -1, 20, 202 ),
                        new PresetInfo(59, "Missile07", engine::presetEx30, "presetEx2::presetEx30", -1, 20, 202 ),
                        new PresetInfo(60, "Missile01", engine::presetEx23, "presetEx2::presetEx23", -1, 20, 202 ),
                        new PresetInfo(61, "Missile15", engine::presetEx39, "presetEx2::presetEx39", -1, 20, 202 ),
                        new PresetInfo(62, "Missile13", engine::presetEx37, "presetEx2::presetEx37", -1, 20, 202 ),
                        new PresetInfo(63, "Missile14", engine::presetEx38, "presetEx2::presetEx38", -1, 20, 202 ),
                        new PresetInfo(64, "Missile08", engine::presetEx31, "presetEx2::presetEx31", -1, 20, 202 ),
                        new PresetInfo(65, "Missile04", engine::presetEx26, "presetEx2::presetEx26", -1, 20, 202 ),
                        new PresetInfo(66, "Missile03", engine::presetEx25, "presetEx2::presetEx25", -1, 20, 202 ),
                        new PresetInfo(67, "Missile12", engine::presetEx35, "presetEx2::presetEx35", -1, 20, 202 ),
                        new PresetInfo(68, "Missile09", engine::presetEx32, "presetEx2::presetEx32", -1, 20, 202 ),
                        new PresetInfo(69, "Missile12", engine::presetEx35, "presetEx2::presetEx35", -1, 20, 202 ),
                        new PresetInfo(70, "Missile13", engine::presetEx37, "presetEx2::presetEx37", -1, 20, 202 ),
                        new PresetInfo(71, "Missile15", engine::presetEx39, "presetEx2::presetEx39", -1, 20, 202 ),
                };
                // Not registered; only the presets above are loaded
                PresetInfo[] unregisteredPresets = new PresetInfo[] {
                        new PresetInfo(0, "0 - Fog inside big star shape", this::preset0, "this::preset0", R.drawable.face01, 10000, 300 ),
                        new PresetInfo(1, "1 - Move in set rotation angles", this::preset1, "this::preset1", -1, 10000, 300 ),
                        new PresetInfo(2, "2 - Circle motion using rotate & speed", this::preset2, "this::preset2", -1, 10000, 300 ),
                        new PresetInfo(3, "3 - Circle motion using rotate & speed Ex", this::preset3, "this::preset3", -1, 10000, 300 ),
                        new PresetInfo(4, "4 - Moving velocityX/Y along path of x,y points", this::preset4, "this::preset4", -1, 10000, 300 ),
                        new PresetInfo(5, "5 - Fireworks - mine", this::preset5, "this::preset5", -1, 10000, 300 ),
                        new PresetInfo(6, "6 - Comet", this::preset6, "this::preset6", -1, 10000, 300 ),
                        new PresetInfo(8, "8 - Simple", this::preset8, "this::preset8", -1, 10000, 300 ),
                        new PresetInfo(9, "9 - Basic Super Emitter", this::preset9, "this::preset9", -1, 10000, 300 ),
                        new PresetInfo(10, "10 - Birthday particles", this::preset10, "this::preset10", -1, 10000, 300 ),
                        new PresetInfo(11, "11 - Super sparkle burst 02", this::preset11, "this::preset11", -1, 10000, 300 ),
                        new PresetInfo(12, "12 - Super sparkle burst 02 (mine)", this::preset12, "this::preset12", -1, 10000, 300 ),
                        new PresetInfo(13, "13 - Bang Sparks 01a", this::preset13, "this::preset13", -1, 10000, 300 ),
                        new PresetInfo(15, "15 - Testing Smoke", this::preset15, "this::preset15", -1, 10000, 300 ),
                        new PresetInfo(16, "16 - Wire Fireworks", this::preset16, "this::preset16", -1, 10000, 300 ),
                        new PresetInfo(17, "17 - FullScreen - Green trailed particle fluid", this::presetFluid, "this::presetFluid", -1,
                                       0, 0 ),
                        new PresetInfo(18, "18 - FullScreen - WebGL Smoke simulation (no Particles)",
                                       this::presetSmokeGL, "this::presetSmokeGL", -1, 0, 0 ),
                        new PresetInfo(19, "19 - FullScreen - Colored fluid (no swipe)", this::presetFluidRandom, "this::presetFluidRandom", -1,
                                       0, 0 ),
                        new PresetInfo(24, "24 - Composite Show", engine::preset1, "presetEx2::preset1", -1, 0, 0 ),
                        new PresetInfo(25, "Using VelocityXY based on points", engine::presetEx01, "presetEx2::presetEx01",
                                       -1, 10000, 300 ),
                        new PresetInfo(28, "Fireworks", engine::presetEx04, "presetEx2::presetEx04", -1, 10000, 300 ),
                        new PresetInfo(29, "Lines", engine::presetEx05, "presetEx2::presetEx05", -1, 10000, 300 ),
                        new PresetInfo(34, "Ellipse", engine::presetEx10, "presetEx2::presetEx10", -1, 10000, 300 ),
                        new PresetInfo(35, "Ring", engine::presetEx11, "presetEx2::presetEx11", -1, 10000, 300 ),
                        new PresetInfo(37, "Ellipse", engine::presetEx13, "presetEx2::presetEx13", -1, 10000, 300 ),
                        new PresetInfo(39, "Ellipse", engine::presetEx15, "presetEx2::presetEx15", -1, 10000, 300 ),

                };
            }
            // Clearing before the loop keeps a repeated call from adding the same entries twice to
            // the list and name list.
            this.presetsByName.clear();
            this.presetList.clear();
            this.presetNames.clear();
            // Reset after both arrays are built, so the next table starts counting from 0 again.
            // The presetIndex values already given out stay as they are.
            presetCounter = 0;
            // Walks only the registered array, in order. For example, index 3 of presetList ends
            // up as entry 21 (after 7, 14 and 20), and each pass also decodes that entry's bitmap.
            for (PresetInfo info : presets) {
                info.loadAndRegister(this);
            }
        }
    }

    /**
     * Builds a standalone two-level emitter: a root layer with a 10000 minimum lifetime placed at
     * y 1400, and a child fire layer emitting one sprite item. The root sits 100 from the left
     * edge when leftDir is true, or 100 from the right edge otherwise; with a screen width of 1080
     * and leftDir false, x is 980. The result is not added to any ParticleWorld; createGroup
     * accepts it.
     */
    public final ParticleLayer createMainEmitter(boolean leftDir) {
        ParticleLayer emitter = new ParticleLayer(activity);
        float x = leftDir ? 100 : ViewUtils.getScreenWidth() - 100;
        emitter.startPosition.set(x, 1400);
        emitter.name = "MainEmitter";
        emitter.lifetimeRange.setMin(10_000);
        ParticleLayer fire = emitter.createChild();
        fire.shape = 3;
        fire.moveSpeedRange.range.setMin(10);
        fire.moveSpeedRange.setMax(4);
        fire.lifetimeRange.setMin(4000);
        fire.emitRateRange.setMin(10);
        // 50 and 130 lie 40 degrees either side of 90, so the left and right emitters aim in
        // mirror-image directions.
        fire.directionRange.setMin(leftDir ? 50 : 130);
        fire.directionSpreadRange.setMin(40);
        fire.gravityYRange.setMin(-4);
        fire.emitCountRange.range.setMin(1);
        // The emit-count curve takes its x points {0, 0, 1} and y points {0, 0.2, 1} as two
        // parallel three-element arrays.
        fire.emitCountRange.setCurvePoints(new float[] {0, 0, 1}, new float[] {0, 0.2f, 1});
        FrameAnimation fireParticle = fire.createItem();
        fireParticle.name = "Particle";
        fireParticle.startScale = 20f;
        fireParticle.endScale = 20;
        fireParticle.tintAmount = 1;
        fireParticle.tintEnabled = false;
        fireParticle.motionMode = 1;
        fireParticle.directionMode = 1;
        fireParticle.loadFrame(0, R.drawable.star_gradient8, false);
        fireParticle.frameSpan = 17;
        fireParticle.glowRange.setMin(1.5f);
        fireParticle.colorSource.setColors(R.color.yellow, R.color.red);
        fireParticle.spriteAlphaRange.range.setMin(1);
        // The alpha curve stays at 1 for its first three points and is 0 at its last.
        fireParticle.spriteAlphaRange.setUniformCurve(new float[] {1, 1, 1, 0});
        fireParticle.colorSourceMode = 1;
        fireParticle.scaleXRange.range.setMin(1);
        fireParticle.scaleXRange.setUniformCurve(new float[] {1, 0.5f});
        fireParticle.moveSpeedRange.setMin(5);
        fireParticle.lifetimeRange.setMin(1000);
        fireParticle.emitRateRange.setMin(100);
        fireParticle.directionRange.setMin(-90);
        fireParticle.directionSpreadRange.setMin(10);
        return emitter;
    }

    /**
     * When set, createGroup adds systems to this world instead of making and scheduling a new one.
     */
    public static ParticleWorld sharedGroup;

    /**
     * Wraps each non-null effect in its own ParticleSystem and skips nulls, so calling it with no
     * arguments or only nulls gives an empty world. A new world is added to AnimationScheduler
     * once, when it is created. The shared world is returned without being added again, so
     * repeated calls while sharedGroup is set keep adding systems to the same world.
     */
    public static ParticleWorld createGroup(ParticleLayer ... effects) {
        ParticleWorld group = sharedGroup != null ? sharedGroup : new ParticleWorld(null, null);
        for (ParticleLayer effect : effects)
            if (effect != null)
                group.add(new ParticleSystem(effect));
        if (sharedGroup == null)
            AnimationScheduler.add(group);
        return group;
    }

    /**
     * One catalogue entry holding an id, display name, factory, image resource and counts. The
     * bitmap stays null and the entry is absent from the collections until loadAndRegister runs.
     */
    public static final class PresetInfo {
        public int presetIndex;
        public int presetId;
        public String presetName;
        public PresetFactory factory;
        public int imageRes;
        public Bitmap bitmap;
        public int color = R.color.red;
        /**
         * Computed from GlRenderer's static surface size when the entry is built, so a 1080 by
         * 1920 surface gives (540, 960). Later changes to the surface size do not move it.
         */
        public Vector2 center = new Vector2(GlRenderer.surfaceWidth * 0.5f, GlRenderer.surfaceHeight * 0.5f);
        public int maxParticles;
        public int lifetime;

        /**
         * An imageRes of -1 means no image was given; loadAndRegister swaps in a default resource.
         */
        public PresetInfo(int presetId, String presetName, PresetFactory factory, String factoryName, int imageRes, int maxParticles, int lifetime) {
            this.presetId = presetId;
            // Taken from the shared static counter, so the first entry built after a reset gets 0
            // and each later entry gets one more.
            this.presetIndex = presetCounter++;
            this.presetName = presetName;
            this.factory = factory;
            this.imageRes = imageRes;
            this.maxParticles = maxParticles;
            this.lifetime = lifetime;
        }

        /**
         * A file named after the id, for example preset_image_45.jpg for entry 45, takes priority
         * when ViewUtils finds it. Otherwise the imageRes resource is decoded unscaled through the
         * owning presets' activity. Either way the entry is then added to the name map, list and
         * name list of the given presets.
         */
        public final void loadAndRegister(ParticlePresets presets) {
            String presetImageFilename = "preset_image_" + presetId + ".jpg";
            if (ViewUtils.fileExists(presetImageFilename))
                this.bitmap = BitmapFactory.decodeFile(ViewUtils.resolvePath(presetImageFilename));
            else {
                // The -1 is overwritten in the field itself, so after registration imageRes no
                // longer shows that a default was chosen.
                if (imageRes == -1)
                    imageRes = R.drawable.star_gold;
                this.bitmap = ViewUtils.decodeBitmapUnscaled(presets.activity, imageRes);
            }
            // An entry with a name already in the map replaces the earlier mapping, although both
            // stay in presetList.
            presets.presetsByName.put(presetName, this);
            presets.presetList.add(this);
            presets.presetNames.add(presetName);
        }
    }

    /**
     * The registered table. It is declared after the constructor, but its initializer still runs
     * before the constructor body, so createEmitterPresets always finds it null on the first call.
     */
    public PresetInfo[] presets = null;

    /**
     * Every this::presetN and engine::presetExN reference in the table fits this shape. The
     * factory receives its own entry, so it can use that entry's center, color, bitmap,
     * maxParticles and lifetime.
     */
    public interface PresetFactory { ParticleWorld create(PresetInfo preset); }

    /** True when the preset at the given list index has neither a particle count nor a lifetime. */
    public final boolean isHidden(int presetId) {
        // The argument indexes presetList and is not compared with PresetInfo.presetId:
        // isHidden(3) checks entry 21, the fourth registered, not id 3. An index outside the list
        // throws IndexOutOfBoundsException from ArrayList.get.
        PresetInfo preset = presetList.get(presetId);
        // Both values must be zero. Entries 17, 18, 19 and 24 in the second table match this,
        // while every registered entry has nonzero values.
        return preset.maxParticles == 0 && preset.lifetime == 0;
    }

    /**
     * The presets registered as this::presetN. Each builds its group through the case of
     * EffectFactory, EmitterFactory or PresetBuilder that holds its body.
     */
    public final ParticleWorld preset0(PresetInfo info) {
        // Written out in full because the imported superclass particles.EffectFactory already
        // takes the simple name EffectFactory in this file.
        return new app.particles.EffectFactory(this, 1).create(info);
    }

    public final ParticleWorld preset1(PresetInfo info) {
        return new EmitterFactory(this, 0).create(info);
    }

    public final ParticleWorld preset2(PresetInfo info) {
        return new app.particles.EffectFactory(this, 2).create(info);
    }

    public final ParticleWorld preset3(PresetInfo info) {
        return new PresetBuilder(this, 2).create(info);
    }

    public final ParticleWorld preset4(PresetInfo info) {
        return new PresetBuilder(this, 3).create(info);
    }

    public final ParticleWorld preset5(PresetInfo info) {
        return new app.particles.EffectFactory(this, 3).create(info);
    }

    public final ParticleWorld preset6(PresetInfo info) {
        return new EmitterFactory(this, 2).create(info);
    }

    /**
     * Registered as entry 7, with 29431 particles and lifetime 171.
     */
    public final ParticleWorld preset7(PresetInfo info) {
        return new PresetBuilder(this, 0).create(info);
    }

    public final ParticleWorld preset8(PresetInfo info) {
        return new PresetBuilder(this, 4).create(info);
    }

    public final ParticleWorld preset9(PresetInfo info) {
        return new app.particles.EffectFactory(this, 4).create(info);
    }

    public final ParticleWorld preset10(PresetInfo info) {
        return new PresetBuilder(this, 5).create(info);
    }

    public final ParticleWorld preset11(PresetInfo info) {
        return new app.particles.EffectFactory(this, 5).create(info);
    }

    public final ParticleWorld preset12(PresetInfo info) {
        return new EmitterFactory(this, 4).create(info);
    }

    public final ParticleWorld preset13(PresetInfo info) {
        return new EmitterFactory(this, 3).create(info);
    }

    public final ParticleWorld preset15(PresetInfo info) {
        return new PresetBuilder(this, 6).create(info);
    }

    public final ParticleWorld preset16(PresetInfo info) {
        return new EmitterFactory(this, 5).create(info);
    }

    /**
     * Registered as entry 20, with 60 particles and lifetime 20.
     */
    public final ParticleWorld preset20(PresetInfo info) {
        return new app.particles.EffectFactory(this, 0).create(info);
    }

    /**
     * Registered as entry 21, with 4560 particles and lifetime 145.
     */
    public final ParticleWorld preset21(PresetInfo info) {
        return new PresetBuilder(this, 1).create(info);
    }

    /**
     * Registered as entry 22, with 1696 particles and lifetime 385.
     */
    public final ParticleWorld preset22(PresetInfo info) {
        return new EmitterFactory(this, 1).create(info);
    }

    /**
     * Registered as entry 23, with 8248 particles and lifetime 435.
     */
    public final ParticleWorld preset23(PresetInfo info) {
        return new app.particles.EffectFactory(this, 6).create(info);
    }

    /**
     * Used by entry 17 in the second table, whose particle count and lifetime are both 0.
     */
    public final ParticleWorld presetFluid(PresetInfo info) {
        return new PresetBuilder(this, 7).create(info);
    }

    /**
     * Used by entry 18 in the second table, whose particle count and lifetime are both 0.
     */
    public final ParticleWorld presetSmokeGL(PresetInfo info) {
        return new app.particles.EffectFactory(this, 7).create(info);
    }

    /**
     * Used by entry 19 in the second table, whose particle count and lifetime are both 0.
     */
    public final ParticleWorld presetFluidRandom(PresetInfo info) {
        return new EmitterFactory(this, 6).create(info);
    }
}
