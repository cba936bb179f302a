/*
 * Keeps a hexagonal bubble grid, in which odd rows are offset so their diagonal neighbours sit one
 * column further left, and answers lookups on it: cells by index or by relative position, the six
 * neighbours of a bubble, and straight lines through it. Matching builds on getNeighbors:
 * collectConnected floods through settled neighbours, optionally of one colour, while floodCollect
 * chains wild bubbles, with collectAffected letting each one's power choose a radius, a line or
 * its linked bubbles. A HashSet handed down these calls is the shared state that stops a bubble
 * from being gathered twice. dropEmptyRows trims empty bottom rows and then calls animateShift,
 * which animates the vertical offset so the grid fits boardHeight. The rest builds particle layers
 * for falling bubbles and for a beam with a burst.
 */
package app.bubbles;

import android.graphics.Color;

import animation.AnimationScheduler;
import animation.Action;
import animation.RandomSource;
import animation.GlRenderer;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.FrameAnimation;
import app.particles.ParticleLayer;
import app.particles.ParticlePresets;
import app.particles.Property;

import app.tasks.MenuSetupTask;
import app.tasks.UiUpdateTask;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

import mapping.TypeCodeMapper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

// Manages a hex grid of bubbles: neighbour queries, matching, effects and shifting the board
public final class BubbleBoard {
    // --- State fields ---
    public ActivityBubbleShooter activity;
    public boolean busy;
    public boolean hasFlyers = false;
    public int powerBubbleChance = 4;
    public boolean hasPowerBubbles = false;
    public boolean hasRocks = false;
    public boolean hasBaseColor = true;
    public int moveCount;
    public int paletteSize = 3;
    /**
     * Vertical offset of the board; animateShift computes a target and starts an animation only
     * when the target differs from this value, and no method in this class assigns it.
     */
    public float shiftOffset;
    public int boardWidth, boardHeight;
    /**
     * Base scale for the falling-bubble and beam sprites, and the divisor in the beam's stretch
     * factor.
     */
    public float bubbleRadius;
    public int circleTexture, beamTexture;
    public RandomSource rng = new RandomSource(0);
    public ActivityBubbleShooter.Bubble baseColor = null;
    public Bubble[][] grid;  // 2D grid [row][col] of bubbles
    public Vector2 dragPoint = new Vector2();
    public float rowHeight;  // Height of one grid row
    /**
     * These are the logical grid size, and every loop and bounds check uses them rather than the
     * array lengths, so grid must be at least rows by columns. dropEmptyRows shrinks rows and
     * reallocates grid to match.
     */
    public int rows, columns;
    /**
     * clearSelection clears both hoverBubble and selectedBubble, but restores the info of the
     * selected one only.
     */
    public Bubble hoverBubble;
    public Bubble selectedBubble;
    public int pendingDrops;
    public float fallSpeed;
    public static float bestDistance = 10000f;

    // --- Interfaces ---
    public interface BubbleCallback {          // Callback for iterating grid cells
        void apply(Bubble bubble);
    }

    /**
     * Only the sizes and the two textures are set here. grid stays null while rows and columns are
     * 0, so forEachBubble runs zero iterations until they are set, and isRowEmpty reports every
     * row as empty.
     */
    public BubbleBoard(ActivityBubbleShooter activity, int width, int height) {
        this.activity = activity;
        this.boardWidth = width;
        this.boardHeight = height;
        int surfaceWidth = GlRenderer.surfaceWidth;
        this.circleTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(activity, R.drawable.circle_05));
        this.beamTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(activity, R.drawable.beam10));
    }

    // --- Static helpers ---
    public static float[] toFloatArray(double... ds) {
        float[] fs = new float[ds.length];
        for (int i = 0; i < ds.length; i++) {
            fs[i] = (float) ds[i];
        }
        return fs;
    }

    /**
     * Keeps the input order and returns a raw list holding only the bubbles whose isWild is true;
     * an empty input gives an empty list.
     */
    public static ArrayList filterWild(ArrayList<Bubble> arrayList) {
        ArrayList wildBubbles = new ArrayList();
        for (Bubble bubble : arrayList) {
            if (bubble.isWild()) {
                wildBubbles.add(bubble);
            }
        }
        return wildBubbles;
    }

    /**
     * Negative odd values give false, because Java's % keeps the dividend's sign (-3 % 2 is -1).
     * bubbleAt can pass a negative index when its fraction is below 0.
     */
    public static boolean isOdd(int i) {
        return i % 2 == 1;
    }

    // --- Grid queries ---
    // filter 1: settled only, 2: unsettled only, 3: type-3 bubbles only, otherwise all
    public final void forEachBubble(int filter, BubbleCallback action) {
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                Bubble bubble = this.grid[row][col];
                if (bubble != null) {
                    if (filter != 1 || bubble.isSettled()) {
                        if (filter != 2 || !bubble.isSettled()) {
                            if (filter != 3 || bubble.info.type == 3) {
                                action.apply(bubble);
                            }
                        }
                    }
                }
            }
        }
    }

    // --- Pathfinding helpers ---
    public final void walkDirection(ArrayList<Bubble> out, Bubble bubble, int dir, boolean active, HashSet<Bubble> exclude) {
        while (true) {
            bubble = neighborAt(bubble, dir);
            if (bubble == null) {
                return;
            }
            if ((!active || bubble.isSettled()) && (exclude == null || !exclude.contains(bubble))) {
                out.add(bubble);
            }
        }
    }

    // Creates a ParticleLayer for a falling bubble animation
    public final ParticleLayer createFallingBubble(Bubble bubble) {
        // The layer starts at the bubble's position and emits one sprite that uses the bubble's
        // own texture, scaled from bubbleRadius.
        ParticleLayer particleLayer = new ParticleLayer(this.activity);
        particleLayer.lifetimeRange.setMin(100.0f);
        particleLayer.startPosition.set(bubble.position);

        FrameAnimation frameAnimation = particleLayer.createItem();
        frameAnimation.lifetimeRange.setMin(2000.0f);
        frameAnimation.startBurstCount = 1.0f;
        frameAnimation.endScale = frameAnimation.startScale = this.bubbleRadius;
        frameAnimation.addFrameId(bubble.info.glTextureId);  // Use bubble's sprite
        Property property = frameAnimation.moveSpeedRange;
        property.range.setMin(12.0f);
        property.setMax(5.0f);
        Property scaleProperty = frameAnimation.scaleXRange;
        // Special bubbles get 3.5 as the X-scale base instead of 1. The X-scale curve set next has
        // the values 1.0 and 0.3, alongside an alpha curve from 1 to 0.
        float f = bubble.isSpecial() ? 3.5f : 1.0f;
        scaleProperty.range.setMin(f);
        scaleProperty.setUniformCurve(toFloatArray(1.0d, 0.3d));
        frameAnimation.tintEnabled = true;
        frameAnimation.tintAmount = 0.0f;
        frameAnimation.spriteAlphaRange.setUniformCurve(toFloatArray(1.0d, 0.0d));
        frameAnimation.directionRange.setMin(-90.0f);
        frameAnimation.directionSpreadRange.setMin(0.0f);
        return particleLayer;
    }

    // Clears the selection and runs the loader action over every bubble
    public final void refreshBubbles() {
        // Selection is cleared first, so the selected bubble already has circleBubble info back
        // when BubbleRule(this, 3) visits it along with every other non-null bubble.
        clearSelection();
        forEachBubble(0, new BubbleRule(this, 3));
    }

    /**
     * The selected bubble gets bubbleTypes.circleBubble back before the reference is dropped;
     * otherwise it would keep whatever info it had while selected.
     */
    public final void clearSelection() {
        // hoverBubble is dropped without touching its info. A second call finds selectedBubble
        // null and only resets the fields.
        this.hoverBubble = null;
        if (this.selectedBubble != null) {
            Bubble bubble = this.selectedBubble;
            bubble.assignInfo(this.activity.bubbleTypes.circleBubble);
        }
        this.selectedBubble = null;
        this.dragPoint.posX = -1.0f;
        this.dragPoint.posY = -1.0f;
    }

    public final void resetBubbleStates() {
        // Runs a new BubbleResetAction(0) over every non-null bubble, settled or not, because
        // filter 0 switches on none of the filter tests.
        forEachBubble(0, new BubbleResetAction(0));
    }

    // --- Drawing ---
    public final int brightenedColor() {
        // Reads the bubble in the last switcher slot, so slots must not be empty, since index -1
        // would throw. Hue is kept while saturation and value are forced to 1, and HSVToColor
        // returns an opaque colour. Example: 0xFF800000, a half-bright red, becomes 0xFFFF0000; a
        // grey has hue 0 and also comes out pure red.
        int color = this.activity.switcher.slots[this.activity.switcher.slots.length - 1].bubble.pixelColor;
        float[] fs = new float[3];
        Color.colorToHSV(color, fs);
        fs[1] = 1.0f;  // Full saturation
        fs[2] = 1.0f;  // Full brightness
        return Color.HSVToColor(fs);
    }

    // Removes empty rows from the bottom of the grid, then animates the board offset
    public final void dropEmptyRows(final Action action) {
        // Selection is cleared and BubbleRule run once before trimming, and again after each
        // removed row.
        refreshBubbles();
        while (true) {
            int i = this.rows - 1;
            // Each pass tests only the bottom row, so an empty row above a filled one stays.
            // Example: with 10 rows, where rows 9 and 8 hold only nulls or type-4 bubbles, two
            // passes leave 8 rows. At 0 rows, i becomes -1 and the loop stops.
            if (i >= 0 && isRowEmpty(i)) {
                this.rows--;
                Bubble[][] previousGrid = this.grid;
                int newRows = this.rows;
                int newColumns = this.columns;
                // Array.newInstance with the two sizes builds a fresh Bubble[rows][columns]. The
                // copy keeps rows 0 to rows-1 in place, and anything left in the removed row, such
                // as type-4 bubbles, goes away with the old array.
                this.grid = (Bubble[][]) Array.newInstance(Bubble.class, new int[]{newRows, newColumns});
                for (int row = 0; row < this.rows; row++) {
                    for (int col = 0; col < this.columns; col++) {
                        this.grid[row][col] = previousGrid[row][col];
                    }
                }
                refreshBubbles();
            } else {
                animateShift(action);
                return;
            }
        }
    }

    // --- Grid access ---
    public final Bubble getBubble(int row, int col) {
        // Returns null both off the grid and for an empty cell; neighborAt and walkDirection treat
        // the two cases the same.
        if (!(col >= 0 && col < this.columns && row >= 0 && row < this.rows)) {
            return null;
        }
        return this.grid[row][col];
    }

    // Animates the vertical offset so that the grid fits into the board height
    public final void animateShift(final Action action) {
        try {
            // Target offset: when the grid is taller than boardHeight it is shifted up by the
            // overflow, otherwise the target is 0. Example: rowHeight 50 and 12 rows give 600;
            // with boardHeight 500 the target is -100.
            float f = this.rowHeight * this.rows;
            float f2 = this.boardHeight;
            float f3;
            if (f > f2) {
                f3 = -(f - f2);
            } else {
                f3 = 0.0f;
            }
            if (f3 != this.shiftOffset) {
                final Vector2 start = new Vector2(0.0f, this.shiftOffset);
                final Vector2 end = new Vector2(0.0f, f3);
                // The cast applies to the absolute distance before doubling, and the result is
                // capped at 3000. Moving from 0 to -100 gives 200, while a distance of 2000 would
                // give 4000 and be cut to 3000.
                long duration = (long) Math.abs(f3 - this.shiftOffset) * 2L;
                long capped = duration > 3000L ? 3000L : duration;
                AnimationScheduler.Animation curveAnimation = new AnimationScheduler.CurveAnimation(start, end, capped);
                // The same start vector goes to both the update task and the end task; this method
                // does not write shiftOffset itself.
                curveAnimation.onUpdate = new UiUpdateTask(this, 3, start);
                curveAnimation.onEnd = new MenuSetupTask(this, start, action, 1);
                AnimationScheduler.add(curveAnimation);
            } else {
                // When no change is needed, the action runs synchronously, before animateShift
                // returns.
                action.run();
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown; if one occurs before the animation is
            // scheduled, action is not called from here.
            ViewUtils.logException(e);
        }
    }

    // Gives the neighbours one info and deactivates them, and the bubble itself another
    public final void cageFlyer(Bubble bubble) {
        // activeOnly is false, so unsettled neighbours are caged too. Grid edges and empty cells
        // hold no bubble, so the cage covers only the directions that have one.
        for (Bubble adjacent : getNeighbors(bubble, false, false, null)) {
            if (adjacent == bubble) {
                continue;
            }
            adjacent.assignInfo(activity.bubbleTypes.rockBubble);
            adjacent.active = false;
        }
        bubble.assignInfo(activity.bubbleTypes.randomFlyerBubble);
    }

    // Creates the burst effect that is added to the beam effect
    public final ParticleLayer createBurstEffect() {
        // Built as a child for createBeamEffect, with followsParent set. It emits three
        // guide-texture sprites at scale 75, fully tinted white.
        ParticleLayer particleLayer = new ParticleLayer(this.activity);
        particleLayer.followsParent = true;
        particleLayer.startBurstCount = 1.0f;
        FrameAnimation frameAnimation = particleLayer.createItem();
        frameAnimation.startBurstCount = 3.0f;
        frameAnimation.lifetimeRange.setMin(3000.0f);
        frameAnimation.addFrameId(this.activity.guideTexture);
        frameAnimation.startScale = 75.0f;
        frameAnimation.endScale = 75.0f;
        Property property = frameAnimation.spriteAlphaRange;
        property.range.setMin(1.0f);
        // The values (1, 1, 0) pair with the points (0, 0.7, 1), so alpha holds at 1 until 0.7 and
        // then falls to 0.
        property.setCurvePoints(toFloatArray(1.0d, 1.0d, 0.0d), toFloatArray(0.0d, 0.7d, 1.0d));
        frameAnimation.glowRange.setMin(0.0f);
        frameAnimation.tintEnabled = true;
        frameAnimation.colorSource.setColors(R.color.WHITE);
        frameAnimation.tintAmount = 1.0f;
        Property scaleProperty = frameAnimation.scaleXRange;
        scaleProperty.range.setMin(1.0f);
        scaleProperty.range.setMax(1.0f);
        // The X-scale curve grows from 0.3 to 4; sprites head at 90 degrees with a 10-degree
        // spread.
        scaleProperty.setUniformCurve(toFloatArray(0.30000001192092896d, 4.0d));
        frameAnimation.directionRange.setMin(90.0f);
        frameAnimation.directionSpreadRange.setMin(10.0f);
        Property moveSpeedProperty = frameAnimation.moveSpeedRange;
        moveSpeedProperty.range.setMin(1.0f);
        moveSpeedProperty.setMax(2.0f);
        Property rotationStepProperty = frameAnimation.rotationStepRange;
        rotationStepProperty.range.setMin(0.0f);
        rotationStepProperty.setMax(3.0f);
        return particleLayer;
    }

    // --- Hit testing ---
    // Maps relative coordinates (0..1) to a grid cell
    public final Bubble bubbleAt(float f, float f2) {
        // The row comes from f and the column from f2. The row index i is raised by one whenever
        // the parity test on columns (or columns minus one, for odd i) is even: with 8 columns, i
        // = 2 becomes row 3 and i = 3 stays 3. The column counts whole cells out from the middle,
        // truncating toward it: with 8 columns, f2 = 0.8 gives 4 + 2 = 6 and f2 = 0.2 gives 4 - 2
        // = 2. Results off the grid, such as f = 1 giving i = rows, return null through getBubble.
        int i = (int) (this.rows * f);
        int row = (isOdd(i) ? this.columns - 1 : this.columns) % 2 == 0 ? i + 1 : i;
        float width = this.columns;
        int i2 = (int) (width * 0.5f);
        return getBubble(row, f2 > 0.5f ? i2 + (int) ((f2 - 0.5f) * width) : i2 - (int) ((0.5f - f2) * width));
    }

    // Beam effect with a burst and a sound at the given position
    public final ParticleLayer createBeamEffect(float beamAngle, Vector2 pos) {
        // pos is copied by value into the layer's start position, so later changes to pos do not
        // move the effect. The layer plays the sword sound at start and carries the burst as a
        // child.
        ParticleLayer particleLayer = new ParticleLayer(this.activity);
        particleLayer.lifetimeRange.setMin(10.0f);

        Vector2 position = particleLayer.startPosition;
        position.posX = pos.posX;
        position.posY = pos.posY;
        particleLayer.startSoundId = ParticlePresets.sword01SoundId;
        particleLayer.addChild(createBurstEffect());
        FrameAnimation frameAnimation = particleLayer.createItem();
        frameAnimation.startBurstCount = 1.0f;
        frameAnimation.lifetimeRange.setMin(300.0f);
        float radius = this.bubbleRadius;
        // The beam sprite's scale goes from twice bubbleRadius down to bubbleRadius.
        frameAnimation.startScale = radius * 2.0f;
        frameAnimation.endScale = radius;
        frameAnimation.addFrameId(this.beamTexture);
        frameAnimation.scaleXRange.setMin(0.8f);
        // Stretch factor for the Y scale, computed in float as (boardWidth / bubbleRadius) * 2:
        // boardWidth 720 and radius 30 give 48. The curve rises from 1 to that factor by 0.3,
        // holds it until 0.7, and returns to 1.
        float f = this.boardWidth / this.bubbleRadius * 2.0f;
        Property scaleProperty = frameAnimation.scaleYRange;
        scaleProperty.range.setMin(1.0f);
        scaleProperty.setCurvePoints(toFloatArray(1.0d, f, f, 1.0d), toFloatArray(0.0d, 0.3d, 0.7d, 1.0d));
        frameAnimation.tintEnabled = true;
        frameAnimation.tintAmount = 0.0f;
        frameAnimation.spawnRate = beamAngle;
        return particleLayer;
    }

    /**
     * Concatenates the two walks, with all bubbles from the first direction before the second.
     * collectAffected pairs opposite directions (0 and 3, 5 and 2, 4 and 1), which gives the full
     * line through bubble, without bubble itself, each side ending at the first gap.
     */
    public final ArrayList<Bubble> collectInDirections(Bubble bubble, int i, int i2, boolean active,
            HashSet<Bubble> exclude) {
        ArrayList<Bubble> arrayList = new ArrayList<>();
        walkDirection(arrayList, bubble, i, active, exclude);
        walkDirection(arrayList, bubble, i2, active, exclude);
        return arrayList;
    }

    public final ArrayList<Bubble> collectWithinDepth(Bubble bubble, int depth, HashSet<Bubble> exclude) {
        // Depth 1 takes the direct settled neighbours not in exclude, in direction order, and
        // leaves exclude unchanged, unlike the deeper path.
        if (depth == 1) {
            return getNeighbors(bubble, false, true, exclude);
        }
        // The deeper path grows through every existing bubble, settled or not, so an unsettled
        // bubble can carry the search even though it is removed later; empty cells still block it.
        // The centre bubble comes back as a neighbour of its neighbours on the first expansion.
        HashSet<Bubble> within = new HashSet<>(getNeighbors(bubble, false, false, null));
        // Depth d runs d - 1 expansions on top of the direct neighbours, so depth 2 reaches two
        // steps out and depth 4 reaches four. A depth of 0 or less skips the expansions and keeps
        // only the direct neighbours.
        for (int step = 0; step < depth - 1; step++) {
            HashSet<Bubble> expanded = new HashSet<>(within);
            for (Bubble neighbor : within) {
                expanded.addAll(getNeighbors(neighbor, false, false, null));
            }
            within.addAll(expanded);
        }
        within.removeIf(new UnsettledPredicate());
        if (exclude != null) {
            within.removeIf(candidate -> exclude.contains(candidate));
            // Only this path adds its result to exclude.
            exclude.addAll(within);
        }
        ArrayList<Bubble> bubbleArrayList = new ArrayList<>(within);
        // Sorted by Bubble's natural order, since the HashSet gives no order of its own.
        Collections.sort(bubbleArrayList);
        return bubbleArrayList;
    }

    /**
     * Diagonal neighbours on odd rows use col - 1 and col, and on even rows col and col + 1.
     * Directions 0 and 3 stay on the same row, 1 and 2 use row - 1, and 5 and 4 use row + 1.
     * Example: from (2, 4), direction 1 is (1, 4) and direction 4 is (3, 5); from (3, 4) they are
     * (2, 3) and (4, 4). Any other direction returns null.
     */
    public final Bubble neighborAt(final Bubble bubble, final int n) {
        final int row = bubble.row;
        final int col = bubble.col;
        switch (n) {
            case 0: {
                return this.getBubble(row, col - 1);
            }
            case 1: {
                return this.getBubble(row - 1, col - (isOdd(row) ? 1 : 0));
            }
            case 2: {
                return this.getBubble(row - 1, col + 1 - (isOdd(row) ? 1 : 0));
            }
            case 3: {
                return this.getBubble(row, col + 1);
            }
            case 4: {
                return this.getBubble(row + 1, col + 1 - (isOdd(row) ? 1 : 0));
            }
            case 5: {
                return this.getBubble(row + 1, col - (isOdd(row) ? 1 : 0));
            }
            default: {
                return null;
            }
        }
    }

    // --- Connectivity helpers ---
    public final ArrayList<Bubble> collectAffected(Bubble bubble, HashSet<Bubble> exclude) {
        // A null or non-wild bubble affects nothing. The mapped power code picks the area: 1 and 2
        // take every bubble within 2 and 4 steps, 3 takes the bubble's linked list, 4 to 6 take
        // one full line each, and any other code takes nothing.
        if (bubble == null || !bubble.isWild()) {
            return new ArrayList<>();
        }
        switch (TypeCodeMapper.map(bubble.info.power)) {
            case 1:
                return collectWithinDepth(bubble, 2, exclude);
            case 2:
                return collectWithinDepth(bubble, 4, exclude);
            case 3: {
                ArrayList<Bubble> arrayList = new ArrayList<>();
                if (bubble.linked != null) {
                    for (Bubble linked : bubble.linked) {
                        // This case reads exclude without a null check, so callers must pass a
                        // set. Linked bubbles that are unsettled or already seen are skipped.
                        if (linked.isSettled() && !exclude.contains(linked)) {
                            arrayList.add(linked);
                        }
                    }
                }
                return arrayList;
            }
            case 4:
                return collectInDirections(bubble, 0, 3, true, exclude);
            case 5:
                return collectInDirections(bubble, 5, 2, true, exclude);
            case 6:
                return collectInDirections(bubble, 4, 1, true, exclude);
        }
        return new ArrayList<>();
    }

    // Recursively collects the bubbles affected by each wild bubble in the list
    public final void floodCollect(ArrayList<Bubble> arrayList, ArrayList<Bubble> floodResult, HashSet<Bubble> seenBubbles) {
        // Terminates because collectAffected only returns bubbles missing from seenBubbles, and each
        // returned bubble is added to it before recursing. Recursion depth grows with the length
        // of the chain.
        ArrayList<Bubble> wild = filterWild(arrayList);
        // Each wild bubble's area is added to floodResult, and every wild bubble inside that area
        // is expanded in turn. The bubbles of the starting list are not added to floodResult
        // themselves.
        for (Bubble bubble : wild) {
            ArrayList<Bubble> affectedBubbles = collectAffected(bubble, seenBubbles);
            floodResult.addAll(affectedBubbles);
            // Line and linked areas never write to exclude on their own, so this line keeps them
            // from being collected again; for depth areas it repeats what collectWithinDepth
            // already did.
            seenBubbles.addAll(affectedBubbles);
            floodCollect(affectedBubbles, floodResult, seenBubbles);
        }
    }

    // Recursively gathers settled neighbours, optionally of the same colour only
    public final ArrayList<Bubble> collectConnected(Bubble bubble, boolean sameType, ArrayList<Bubble> result,
            HashSet<Bubble> exclude) {
        // exclude must be non-null. Each neighbour is marked in exclude before recursing, so a
        // bubble is added at most once; the start bubble is only added if a neighbour leads back
        // to it and it was not already excluded. With sameType, each step compares against the
        // bubble being expanded, so after a wild bubble the match uses that wild bubble's
        // glTextureId.
        if (bubble == null) {
            return result;
        }
        // activeOnly is true, so only settled bubbles join the group or carry the flood on; an
        // empty or unsettled cell stops it.
        ArrayList<Bubble> neighbors = getNeighbors(bubble, sameType, true, exclude);
        result.addAll(neighbors);
        exclude.addAll(neighbors);
        for (Bubble neighbor : neighbors) {
            collectConnected(neighbor, sameType, result, exclude);
        }
        return result;
    }

    // Get valid neighboring bubbles (optionally same-color only; wild bubbles always pass)
    public final ArrayList<Bubble> getNeighbors(Bubble bubble, boolean sameType, boolean activeOnly,
            HashSet<Bubble> exclude) {
        // Neighbours come in direction order 0 to 5. With sameType, a non-wild neighbour must be
        // type 1 with the same glTextureId as bubble; bubble's own type is not checked.
        ArrayList<Bubble> neighbors = new ArrayList<>();
        for (int dir = 0; dir <= 5; dir++) {
            Bubble neighbor = neighborAt(bubble, dir);
            // The existence, settled and exclude checks come before the colour check; exclude is
            // only read here.
            if (neighbor != null && (!activeOnly || neighbor.isSettled())
                    && (exclude == null || !exclude.contains(neighbor))) {
                if (sameType && !neighbor.isWild()) {
                    // Example: a bubble with glTextureId 7 accepts a type-1 neighbour with id 7.
                    // It rejects a type-1 neighbour with id 5, and a non-wild neighbour of another
                    // type even if its id is 7.
                    boolean colorMatches = (neighbor.info.type == 1
                            && neighbor.info.glTextureId == bubble.info.glTextureId);
                    if (!colorMatches) {
                        continue;
                    }
                }
                neighbors.add(neighbor);
            }
        }
        return neighbors;
    }

    // True if every cell of the row is empty or holds a type-4 bubble; rows past the end count as empty
    public final boolean isRowEmpty(int row) {
        if (row >= this.rows) {
            return true;
        }
        for (int col = 0; col < this.columns; col++) {
            Bubble bubble = this.grid[row][col];
            // Type-4 bubbles do not keep a row, so dropEmptyRows can discard a row that still
            // holds them.
            if (bubble != null && bubble.info.type != 4) {
                return false;
            }
        }
        return true;
    }
}
