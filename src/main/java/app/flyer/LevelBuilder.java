/*
 * Sets up a shooter level. buildLevel reads the root and flyers layers and their sizes, starts the
 * scrolling background once, and lays out a grid of slot positions for four rows of flyers. It
 * then builds a random zig-zag route and its mirror image and schedules each row to enter along
 * one of them. scheduleActions is a helper that staggers one FlyerFlight per slot position.
 */
package app.flyer;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.AnimationScheduler;
import animation.PathMotion;
import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.BubbleBatchTask;

import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class LevelBuilder
{
    // CLASS-LEVEL STATE
    public static long animationId = -1L;
    // INSTANCE FIELDS
    public final ActivityTestingGalaxyShooter activity;
    public float rootWidth, rootHeight, flyerHeight, flyerWidth;
    public SpriteNode rootLayer, flyerLayer;
    public ConstraintLayout templateLayer;
    public int gridStep, gridStepSmall;

    // INSTANCE METHODS
    // INIT
    public LevelBuilder(ActivityTestingGalaxyShooter activity) {
        this.activity = activity;
    }
    /**
     * Each slot position gets its own FlyerFlight, each started 300 after the previous one: 0, 300,
     * 600 and so on.
     */
    public final void scheduleActions(FlyerGroup.FlyerView flyerType, ArrayList<Vector2> slotPositions, PathMotion routePath, boolean mirror) {
        int i = 0;
        for (Vector2 slotPosition : slotPositions) {
            Action base = new FlyerFlight(this, flyerType, slotPosition, routePath, mirror);
            // Each slot's flight waits in a DelayAnimation and starts from its onEnd.
            AnimationScheduler.Animation delay = new AnimationScheduler.DelayAnimation(i);
            delay.onEnd = base;
            AnimationScheduler.add(delay);
            i += 300;
        }
    }
    public final void buildLevel() {
        rootLayer = activity.galaxyGame.rootLayer;
        flyerLayer = rootLayer.findById(R.id.flyers);
        rootLayer.findById(R.id.bullets);

        templateLayer = activity.findViewById(R.id.templateObjects);

        rootWidth = rootLayer.width;
        rootHeight = rootLayer.height;
        flyerWidth = flyerLayer.width;
        flyerHeight = flyerLayer.height;

        boolean alreadyRolling = false;
        // Scanning the scheduler for the stored id means a level rebuilt while the background is
        // still scheduled does not add a second scroll.
        for (int i = 0; i < AnimationScheduler.animations.size(); i++) {
            if (AnimationScheduler.animations.get(i).id == animationId) {
                alreadyRolling = true;
                break;
            }
        }
        if (!alreadyRolling) {
            // HANDLE BACKGROUND ANIMATION

            SpriteNode rollingImage = rootLayer.findById(R.id.backgroundRollingImage);

            rollingImage.transform.position.posX = 0;
            rollingImage.setY(-rootHeight);

            Vector2 pos1 = new Vector2(rootWidth * 0.5f, rootHeight);
            Vector2 pos2 = new Vector2(rootWidth * 0.5f, 0);

            // ROLLING IMAGE // BACKGROUND IMAGE

            AnimationScheduler.SequenceAnimation sceneAni = new AnimationScheduler.SequenceAnimation(-1);

            // The sequence moves the rolling image to pos1 over 20000 and then to pos2 in 5.
            AnimationScheduler.Animation first = AnimationScheduler.createMove(rollingImage, pos1, 20000, false, 0.0f);
            sceneAni.addChild(first);
            AnimationScheduler.Animation snapBack = AnimationScheduler.createMove(rollingImage, pos2, 5, false, 0.0f);
            sceneAni.addChild(snapBack);

            AnimationScheduler.add(sceneAni);
            animationId = sceneAni.id;

            ViewUtils.setInvisible(activity.findViewById(R.id.backgroundRollingImage));
        }
        int[] flyerPattern = FlyerGroup.groups[ViewUtils.randomIntRange(0, FlyerGroup.groups.length - 1)];
        int colCount = ViewUtils.randomIntRange(7, 7);
        FlyerGroup group = new FlyerGroup(colCount,
                FlyerGroup.createFlyer(activity, flyerPattern),
                FlyerGroup.createFlyer(activity, flyerPattern),
                FlyerGroup.createFlyer(activity, flyerPattern),
                FlyerGroup.createFlyer(activity, flyerPattern));

        // FLYER GROUP

        float flyerOffset = 0.20f;
        int rowCount = 4;
        ArrayList<ArrayList<Vector2>> groups = new ArrayList<>();
        float padding = flyerWidth * 0.05f;
        // Example with flyerWidth 1000 and 7 columns: padding is 50 and itemWidth is 900 / 7 ≈
        // 128.6. itemHeight is also 128.6, being under the 300 cap. The first slot is at x ≈
        // 114.3, and row 0 sits at y ≈ 64.3 plus 20% of flyerHeight.
        float itemWidth = (flyerWidth - (padding * 2f)) / colCount;
        float itemHeight = Math.min(itemWidth, 300);

        for (int i = 0; i < rowCount; i++) {
            ArrayList<Vector2> temp = new ArrayList<>();
            groups.add(temp);
            for (int j = 0; j < colCount; j++) {
                temp.add(new Vector2(
                        padding + (itemWidth * 0.5f) + (j * itemWidth),
                        (i * itemHeight) + (itemHeight * 0.5f + flyerHeight * flyerOffset)));
            }
        }
        // With the same numbers, gridStep is 154 (1.2 × 128.6, capped at 300 and truncated) and
        // gridStepSmall is 110 (154 / 1.4, truncated).
        gridStep = (int)Math.min((flyerWidth - (padding * 2f)) / colCount * 1.2f, 300);
        gridStepSmall = (int)((int)Math.min(((flyerWidth - (padding * 2f)) / colCount) * 1.2f, 300) / 1.4f);

        // random zig-zag route inside the flyer area
        float xMax = flyerWidth - 100;
        float yMax = flyerHeight - 100;
        int moveDistance;
        float degrees;
        ArrayList<Vector2> nodes = new ArrayList<>();
        // Route nodes stay at least 100 in from the left and top and at most 100 short of the
        // layer's width and height. The first two nodes are placed at random.
        Vector2 current = new Vector2(
                ViewUtils.randomFloatRange(100, xMax),
                ViewUtils.randomFloatRange(100, yMax));

        nodes.add(current);

        current = new Vector2(
                ViewUtils.randomFloatRange(100, xMax),
                ViewUtils.randomFloatRange(100, yMax));

        nodes.add(current);
        for (int i = 0; i < 6; i++) {
            while (true) {
                // A candidate is current moved by moveTowards, with a random distance of 400 to
                // 800 and the node before current, then turned about current by 35 to 145 or 215
                // to 325 degrees. Candidates outside the bounds are redrawn until one lands
                // inside.
                Vector2 newStopPosition = new Vector2(current);
                moveDistance = ViewUtils.randomIntRange(400, 800);
                newStopPosition.moveTowards(moveDistance, nodes.get(nodes.size() - 2));
                if(ViewUtils.randomBoolean())
                    degrees = ViewUtils.randomIntRange(35, 145);
                else
                    degrees = ViewUtils.randomIntRange(215, 325);
                newStopPosition.subtract(current);
                newStopPosition.rotate(degrees);
                newStopPosition.add(current);
                if (!(newStopPosition.posX < 100 || xMax < newStopPosition.posX || newStopPosition.posY < 100 || yMax < newStopPosition.posY)) {
                    current = newStopPosition;
                    break;
                }
            }
            nodes.add(current);
        }
        PathMotion motion = new PathMotion(nodes);

        float xCenter = flyerLayer.getCenterX();

        // mirror the route horizontally around the layer center
        for (Vector2 n : nodes)
            n.posX = xCenter - n.posX + xCenter;

        PathMotion mirror = new PathMotion(nodes);

        int delay = 100;
        int line = 0;
        // rowLen is 1, so the outer loop runs once and col walks group.flyers. line indexes
        // groups, which holds rowCount 4 rows.
        for (int row = 0, rowLen = 1; row < rowLen; row++) {
            for (int col = 0, colLen = group.flyers.length; col < colLen; col++) {
                ArrayList<Vector2> positions = groups.get(line);
                FlyerGroup.FlyerView flyer = group.flyers[col];
                // Even lines enter by FlyerEntrance along the route, odd lines by BubbleBatchTask
                // along its mirror.
                if (line % 2 == 0) {
                    ViewUtils.runDelayed(delay, new FlyerEntrance(this, flyer, positions, motion));
                } else {
                    ViewUtils.runDelayed(delay, new BubbleBatchTask(this, flyer, positions, mirror));
                }
                delay += line % 2 == 0 ? 0 : 8000;
                line++;
            }
        }
    }
}
