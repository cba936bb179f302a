/*
 * Drives the player ship inside a ShooterScene: it swaps the ship sprite and places its two jet
 * flames, fires homing bullets from beside the ship toward a target, and puts a tinted marker over
 * an object. The constructor takes the scene's center vector by reference, so shipPosition is the
 * same object as scene.center at that moment. shipLayer and shipWidth are not set there and must
 * be assigned before cycleShipSprite or fireBullet run. Bullets are copies of the scene's bullets
 * node, so ShooterScene.update() handles their collisions and removal.
 */
package app.flyer;

import animation.ViewUtils;
import animation.SpriteNode;
import animation.Vector2;
import animation.SpawnContext;
import animation.PathGroup;
import animation.AnimationScheduler;
import animation.AnimationScheduler.AngleFollowAnimation;
import animation.AnimationScheduler.Animation;

import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingView;

import java.util.Locale;

import app.bubbles.TargetRef;
import app.tasks.UiActionTask;

public final class ShipController {

    public float shipWidth;
    public ShooterScene gameScene;
    public ActivityTestingGalaxyShooter activity;
    public Vector2 shipPosition = null;
    public SpriteNode rootLayer;
    public SpriteNode shipLayer;
    /**
     * Rows follow the usership NN numbering. The float, divided by 300 and multiplied by
     * shipWidth, places jetFire1, and jetFire2 takes the rest of shipWidth.
     */
    public Object[][] shipTable = new Object[][] {
            {R.drawable.usership00, 108f},
            {R.drawable.usership01, 123f},
            {R.drawable.usership02, 150f},
            {R.drawable.usership03, 124.5f},
            {R.drawable.usership04, 120f},
            {R.drawable.usership05, 108f},
            {R.drawable.usership06, 132f},
            {R.drawable.usership07, 118f},
            {R.drawable.usership08, 150f},
            {R.drawable.usership09, 150f},
            {R.drawable.usership10, 114f},
            {R.drawable.usership11, 121.5f},
            {R.drawable.usership12, 114.2f},
            {R.drawable.usership13, 116.5f},
            {R.drawable.usership14, 111f},
            {R.drawable.usership15, 120f},
            {R.drawable.usership16, 120f},
            {R.drawable.usership17, 124f},
    };
    /**
     * Starts at 1. Power-up pickups in ShooterScene raise it to at most 8.
     */
    public int fireLevelIndex = 1;
    public SpriteNode firingNode = null;
    /**
     * Selects both the table row and the usershipNN drawable that cycleShipSprite applies next;
     * that method wraps it with a modulo.
     */
    public int shipIndex = 0;
    public SpawnContext fireSprite = null;

    /* ===============================
       Init
       =============================== */
    public ShipController(final ShooterScene gameScene) {
        super();
        this.gameScene = gameScene;
        this.activity = gameScene.activity;
        this.shipPosition = gameScene.center;
        this.rootLayer = gameScene.rootLayer;
    }

    /* ===============================
       Spawn Target
       =============================== */

    public final void spawnTarget(final SpriteNode obj) {
        // Copies the targets template node instead of using it, so each call makes a new marker,
        // tinted white with SRC_ATOP and sized 1.3 times the object; an 80×60 object gets a 104×78
        // marker.
        SpriteNode targetLayer = this.gameScene.rootLayer.findById(R.id.targets);
        targetLayer = targetLayer.duplicate();
        targetLayer.visibility = 1;
        targetLayer.setDrawableResource(R.drawable.target_circle);
        targetLayer.drawable.setColorFilter(
                this.activity.getColor(
                        R.color.white),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        targetLayer.setSize(
                obj.width * 1.3f,
                obj.height * 1.3f);
        targetLayer.alpha = 0.8f;
        ViewUtils.runDelayed(1, new UiActionTask(targetLayer, 3, obj));
    }

    public final void cycleShipSprite() {
        final int shipNumber = this.shipIndex;
        // Builds the two-digit suffix, so index 3 resolves the drawable named usership03 at
        // runtime; Locale.ENGLISH keeps ASCII digits whatever the device locale.
        String fileName = String.format(
                Locale.ENGLISH,
                "%02d",
                shipNumber);
        int id =
                ViewUtils.getIdentifier(
                        this.activity,
                        "drawable",
                        "usership" + fileName);

        this.shipLayer.findById(R.id.userShip01).setDrawableResource(id);

        // Uses shipIndex before it advances. With 150f and shipWidth 200, jetFire1 sits at x 100
        // and jetFire2 at 100. With 108f, they sit at 72 and 128.
        this.shipLayer.findById(R.id.jetFire1)
                .setX(
                        (float)((Float)shipTable[this.shipIndex][1] / 300)
                        * (this.shipWidth));

        this.shipLayer.findById(R.id.jetFire2)
                .setX(
                        (this.shipWidth)
                            - (((Float)shipTable[this.shipIndex][1] / 300)
                        * (this.shipWidth)));

        // Advances only after both jets are placed from the current row, and wraps at the table
        // length, so index 17 goes back to 0 and the next call shows usership00.
        this.shipIndex = (++this.shipIndex) % this.shipTable.length;
    }

    public final void fireBullet(
            SpriteNode target,
            boolean rightDirection,
            float py,
            float degree) {

        final int bulletWidth = 100;
        final int bulletHeight = 33;

        SpriteNode bullet =
                this.gameScene
                        .bullets.duplicate();

        // Player bullets are kind 1 and hit only their target.
        bullet.tag = new ShooterScene.HitTag(1, target);

        bullet.setSize(bulletWidth, bulletHeight);

        bullet.setDrawableResource(R.drawable.bullet01_zero_degree);

        bullet.trail = new PathGroup(
                10,
                MyDrawingView.yellowPaint);

        // Starts the bullet a tenth of the ship layer width to the right or left of shipPosition
        // at the caller's py; a layer width of 300 gives x plus or minus 30.
        bullet.setPosition(
                (this.shipPosition.posX)
                    + (this.shipLayer.width
                    * 0.5f * (rightDirection ? 1 : -1)
                    * 0.2f),
                py);

        // Left-fired bullets mirror the angle across the vertical, so degree 60 becomes 120.
        bullet.transform.rotation =
                rightDirection
                    ? degree
                    : 180 - degree;

        {
            // The bullet steers after the target for 2000 ms through TargetRef wrappers; gain and
            // maxStep exist only on AngleFollowAnimation, hence the casts, and a ViewAnimTask
            // holding the bullet is attached as onEnd.
            Animation animation = new AngleFollowAnimation(
                    new TargetRef(bullet),
                    new TargetRef(target),
                    2_000);

            ((AngleFollowAnimation) animation).gain = 30f;
            ((AngleFollowAnimation) animation).maxStep = 13f;
            animation.onEnd = new ViewAnimTask(1, bullet);
            AnimationScheduler.add(animation);
        }
    }

}
