/*
 * Runs the game board on a PhysicsWorld that callers must assign to world, since nothing here sets
 * it. The constructor measures the board layout, derives scale and the four edge segments, and
 * installs a BoardDrawListener. spawnGreenBall registers the green ball as selectedBody, which
 * getAimPoint, showDragImage, launchBall and createBallMachine all read, so it has to come first.
 * buildShelf lays a kinematic bar and fills its rows through a SlotPlacer; explodePicture and
 * spawnBallRing turn an image or a point into many small dynamic bodies. clearBoard queues removal
 * of tracked bodies and shelves, strips shelf views and drops the shooter.
 */
package app.board;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.BitmapPixels;
import animation.GestureHandler;
import animation.SegmentPair;
import animation.Vector2;
import animation.ViewUtils;

import app.tasks.BubbleDrawingCallbacks;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import drawing.BoardDrawListener;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

import panels.MatchSlotPlacer;

import physics.BodyEntry;
import physics.RemoveBodyTask;
import physics.PhysicsWorld;

import java.util.ArrayList;

/**
 * Owns the game board: its physics bodies, shelves, aiming and ball machine.
 */
public final class GameBoard
{
    /** Current shot count. */
    public int shotCount = 0;

    /** While true, presses on the board are ignored. */
    public boolean locked = false;

    /**
     * Built by createBallMachine and null again after clearBoard; press, drag and fling do nothing
     * while it is null.
     */
    public BallRow shooter;

    public PhysicsWorld world;

    /** Body ids removed when the board is cleared. */
    public ArrayList<Integer> removedIds = new ArrayList<>();

    // trajectory/raycast
    public Vector2 aimVector = new Vector2();
    /**
     * getAimPoint overwrites tmpVector with the ball centre on every call, and with maxLen other
     * than -1 returns aimVector itself, so a caller keeping that point must copy it before the
     * next call.
     */
    public Vector2 tmpVector = new Vector2();

    public GestureHandler panelListener;

    // views
    public ConstraintLayout boardLayout;
    public ActivityGame game;
    public ImageView dragView;

    /**
     * getAimPoint tests these in the order bottomEdge, rightEdge, topEdge, leftEdge when it extends
     * the aim line to the board edge.
     */
    public SegmentPair topEdge, bottomEdge, rightEdge, leftEdge;

    /**
     * Set by spawnGreenBall and read by the aiming, launch and drag methods.
     */
    public BodyEntry selectedBody;

    public BoardLayout shelves = new BoardLayout();

    /** Board size and the height scale. */
    public float boardWidth, boardHeight, scale;

    public int lastTouchX;
    public int lastTouchY;

    /**
     * A view that moved dx 30 and dy -60 from its recorded start counts as moved; 50 and 50 do
     * not, since the test is strictly greater.
     */
    public static boolean isMoved(BodyEntry bodyEntry)
    {
        View v= bodyEntry.view;
        float moveThreshold= 50f;
        float dx= v.getX()- bodyEntry.startX;
        float dy= v.getY()- bodyEntry.startY;
        boolean moved= (Math.abs(dx)> moveThreshold || Math.abs(dy)> moveThreshold);
        return moved;
    }

    public GameBoard(Activity activity)
    {
        this.game = (ActivityGame) activity;

        boardLayout = findView(R.id.layoutBoard);
        boardWidth = ViewUtils.getViewWidth(boardLayout);
        boardHeight = ViewUtils.getViewHeight(boardLayout);
        // A 1151-high board gives scale 0.5.
        scale = boardHeight / 2302.0F;

        // The edges bound the aim ray in getAimPoint, in the board's own coordinates from (0,0) to
        // (boardWidth, boardHeight).
        leftEdge = new SegmentPair(0, 0, 0, boardHeight);
        rightEdge = new SegmentPair(boardWidth, 0, boardWidth, boardHeight);
        topEdge = new SegmentPair(0, 0, boardWidth, 0);
        bottomEdge = new SegmentPair(0, boardHeight, boardWidth, boardHeight);

        MyDrawingPanel drawingPanel = findView(R.id.layoutDrawing);
        drawingPanel.drawListener = new BoardDrawListener(4, this);
    }

    public void clearBoard()
    {
        for(int id: removedIds)
        {
            // Ids with no body left in the world are skipped.
            BodyEntry bodyEntry= world.bodies.get(id);
            if(bodyEntry==null)
                continue;
            // Removal is posted with zero delay rather than done inline, so the bodies still exist
            // when clearBoard returns.
            ViewUtils.runDelayed(0, new RemoveBodyTask(world, bodyEntry));
        }
        removedIds.clear();

        // snapshot of the body ids
        ArrayList<Integer> ids= new ArrayList<>();
        for (Integer key : world.bodies.keySet())
            ids.add(key);

        for (int id : ids) {
            // buildShelf marks its bar entries with type "shelf", which is how this loop finds
            // them; other types are left alone here.
            if (world.bodies.get(id).type.equalsIgnoreCase("shelf")) {
                BodyEntry bodyEntry= world.bodies.get(id);
                ViewUtils.runDelayed(0, new RemoveBodyTask(world, bodyEntry));
            }
        }

        // Remove per-shelf views
        for (BoardCell cell : shelves.cells) {
            if (cell.countLabel != null) cell.parentView.removeView(cell.countLabel);
            if (cell.topIcon != null) cell.parentView.removeView(cell.topIcon);
            if (cell.bottomIcon != null) cell.parentView.removeView(cell.bottomIcon);
            if (cell.progressBar != null) cell.parentView.removeView(cell.progressBar);

            for (ImageView iv: cell.extraImages)
                cell.parentView.removeView(iv);
            cell.extraImages.clear();

            cell.countLabel = null;
            cell.topIcon = null;
            cell.bottomIcon = null;
            cell.progressBar = null;
            cell.completion = null;
        }

        // Clear shelf grid state
        shelves.cells.clear();
        shelves.rects.clear();
        shelves.specs.clear();

        // Press, drag and fling stay ignored until createBallMachine builds a new shooter.
        if (shooter != null) shooter.clearAll();
        shooter = null;
        shotCount = 0;
    }

    /**
     * Takes the board off its world before another replaces it: shelves, items and balls go, and
     * the old world keeps no bodies and calls nothing back.
     */
    public void stopLoop()
    {
        clearBoard();
        world.stop();
    }

    public final <T extends View> T findView(int id)
    {
        View v = this.game.findViewById(id);
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // caller assigns the result, not here.
        return (T) v;
    }

    public void spawnBallRing(float startX, float startY)
    {
        // Must not exceed the nine entries in ringOffsets.
        int qtyBalls= 9;

        // A half ring from (-2,0) through (0,-2) to (2,0); scaled by intensity 1.5 the top offset
        // becomes an impulse of (0,-3).
        Vec2 []ringOffsets= new Vec2[]
        {
            new Vec2(-2F, 0F),
            new Vec2(-1.5F, -0.75F),
            new Vec2(-1F, -1F),
            new Vec2(-0.75F, -1.5F),

            new Vec2(0F, -2F),

            new Vec2(0.75F, -1.5F),
            new Vec2(1F, -1F),
            new Vec2(1.5F, -0.75F),
            new Vec2(2F, 0F),
        };


        Vec2 center= new Vec2(0, 0);
        float intensity= 1.5f;

        for(int n= 0; n< qtyBalls; n++)
        {
            Vec2 ringOffset= ringOffsets[n];
            Vec2 ringImpulse= new Vec2(ringOffset.x * intensity, ringOffset.y * intensity);

            ImageView ringBallView = new ImageView(game);
            ConstraintLayout b = boardLayout;
            ViewUtils.addViewWithId(b, ringBallView);

            // setBounds puts each 50x50 ball's top-left corner at (startX, startY), so all balls
            // start on the same spot and only the impulses spread them.
            float startW= 50f;
            float startH= 50f;
            ViewUtils.setBounds(ringBallView, startX, startY, startW, startH);

            ViewUtils.setImageResource(ringBallView, R.drawable.ball_01_03);

            String tags= "bodyType=dynamic;"
                    +"shape=circle;restitution=0.5;friction=0.5;"
                    +"density=3.1;linearDumping=1";
            ringBallView.setTag(tags);
            BodyEntry bodyEntry= world.register(ringBallView);

            // linear impulse at the given point, only for dynamic bodies
            Body body= bodyEntry.body;
            // Applies the impulse as Box2D's applyLinearImpulse would, but at center rather than
            // at the body: velocity changes by impulse times m_invMass, so m_invMass 0.5 turns
            // (0,-3) into (0,-1.5).
            if(body.m_type==BodyType.DYNAMIC)
            {
                if(!body.isAwake())
                    body.setAwake(true);
                body.m_linearVelocity.x+= ringImpulse.x* body.m_invMass;
                body.m_linearVelocity.y+= ringImpulse.y* body.m_invMass;
                // Angular change is the 2D cross product of (center minus body centre) and the
                // impulse, times m_invI. With center at (0,0), it depends on how far the body is
                // from the layout origin.
                body.m_angularVelocity+= ((center.x- body.m_sweep.c.x)* ringImpulse.y- (center.y- body.m_sweep.c.y)* ringImpulse.x)* body.m_invI;
            }

            // The impulse above used the m_invMass from registration; this mass is set only
            // afterwards.
            bodyEntry.body.m_mass= 100;
            bodyEntry.setScale(2f);

            ViewUtils.runDelayed(1000, new RemoveBodyTask(world, bodyEntry));
        }
    }

    public void launchBall(float x, float y)
    {
        Vector2 center = ViewUtils.getCenterPoint(selectedBody.view);

        // A ball rotated 30 to 150 degrees inclusive gets 500000; after normalising and dividing
        // by 120 the impulse is about 3333 long, or about 4167.
        float force = 400000;

        float ballAngle= selectedBody.view.getRotation();
        if(ballAngle>=30 && ballAngle<=150)
            force+= 100000;

        Vector2 aimDirection = new Vector2(x, y);
        // Points from the selected ball's centre toward (x, y); only its direction is kept.
        aimDirection.subtract(center);

        aimDirection.normalize();
        aimDirection.scale(force);

        Vec2 launchImpulse= new Vec2(aimDirection.posX/120, aimDirection.posY/120);
        selectedBody.body.applyLinearImpulse(launchImpulse, selectedBody.body.getWorldCenter());
        selectedBody.body.m_torque= 0f;
    }

    public void showDragImage(float x, float y)
    {
        // -1 selects the edge mode of getAimPoint, so the line reaches the board border; with no
        // edge hit nothing is drawn or moved.
        Vector2 edgePoint = getAimPoint(x, y, -1);
        if(edgePoint==null)
            return;
        x= edgePoint.posX;
        y= edgePoint.posY;

        if(dragView==null)
        {
            float strokeW= ViewUtils.getViewWidth(selectedBody.view)* 0.8f;
            // The triangle runs from the ball centre to the edge point with a stroke 80 percent of
            // the ball's width; elevation -1 draws it below views at the default elevation.
            dragView = ViewUtils.createTriangle(boardLayout, strokeW,
                ViewUtils.getCenterX(selectedBody.view), ViewUtils.getCenterY(selectedBody.view),
                x, y);
            dragView.setElevation(-1f);

            ViewUtils.applyBlueTint(dragView);
        }
        else
        {
            ViewUtils.placeLine(dragView, ViewUtils.getCenterX(selectedBody.view), ViewUtils.getCenterY(selectedBody.view), x, y);
        }
    }

    public Vector2 getAimPoint(float dstX, float dstY, float maxLen)
    {
        Vector2 aimTarget= null;

        Vector2 origin= tmpVector;
        origin.posX= ViewUtils.getCenterX(selectedBody.view);
        origin.posY= ViewUtils.getCenterY(selectedBody.view);

        // Any other maxLen is the distance from the ball centre: centre (500,2000), target
        // (500,1000) and maxLen 300 give (500,1700).
        if(maxLen==-1)
        {
            aimTarget= aimVector;
            aimTarget.posX= dstX;
            aimTarget.posY= dstY;
            aimTarget.subtract(tmpVector);

            aimTarget.normalize();
            // A 10000-long ray reaches past the border of any board smaller than that, so one of
            // the edge tests can find where it crosses.
            float rayLength= 10000;
            aimTarget.scale(rayLength);

            aimTarget.add(tmpVector);

            // Built before the loop, so the segment keeps aimVector's far end even though each
            // test below reassigns aimTarget.
            SegmentPair aimLine= new SegmentPair(tmpVector, aimVector);

            SegmentPair []boardEdges= new SegmentPair[]{bottomEdge, rightEdge, topEdge, leftEdge};

            // A ray through a corner touches two edges; the one earlier in this array is returned.
            for(SegmentPair item: boardEdges)
            {
                if ((aimTarget= aimLine.intersect(item.startPoint, item.endPoint, true)) != null) break;
            }

            if(aimTarget!=null)
                return aimTarget;
            return null;
        }
        else
        {
            aimTarget= aimVector;
            aimTarget.posX= dstX;
            aimTarget.posY= dstY;

            aimTarget.subtract(tmpVector);

            aimTarget.normalize();

            aimTarget.scale(maxLen);

            aimTarget.add(tmpVector);

            return aimTarget;
        }
    }

    public void explodePicture(ImageView image, boolean dynamic)
    {
        ViewUtils.setInvisible(image);

        float pictureLeft, pictureTop, chunk;
        float iw= ViewUtils.getViewWidth(image);
        float ih= ViewUtils.getViewHeight(image);
        float centerX= ViewUtils.getCenterX(image);

        pictureLeft= ViewUtils.getOffsetInRoot(image, true, boardLayout);
        pictureTop= ViewUtils.getOffsetInRoot(image, false, boardLayout);

        // The shorter side gets 20 chunks: a 400x200 image gives chunk 10 and a 40x20 grid.
        chunk= Math.min(iw/20f, ih/20f);

        int qtyChunksX= (int) (iw/chunk);
        int qtyChunksY= (int) (ih/chunk);

        BitmapPixels xx= new BitmapPixels(image);

        // resample the pixels to the chunk grid
        {
            // maintain aspect ratio

            int orgW= xx.width;
            int orgH= xx.height;

            float aspectRatio= orgW/(float)orgH;

            // shapeRatio compares the grid shape with the bitmap shape, so the bitmap fits the grid
            // without distortion. A 40x20 grid over a 100x100 bitmap gives shapeRatio 2 and a 20x20
            // result.
            float shapeRatio= qtyChunksX/(float)qtyChunksY/aspectRatio;

            int sampledWidth, sampledHeight;

            // A 20x40 grid over a 100x100 bitmap has shapeRatio 0.5 and takes the else branch,
            // giving 20x20 as well.
            if(shapeRatio>1)
            {
                sampledWidth= (int) (qtyChunksX/shapeRatio);
                sampledHeight= (int) (sampledWidth/aspectRatio);
            }
            else
            {
                sampledHeight= (int) (qtyChunksY*shapeRatio);
                sampledWidth= (int) (sampledHeight*aspectRatio);
            }

            // rx and ry map sample positions back to the source by nearest neighbour: rx 0.2 makes
            // sample column 3 read source column 15.
            float rx= sampledWidth/(float)orgW;
            float ry= sampledHeight/(float)orgH;

            // Sized to the full grid, but only the first sampledWidth*sampledHeight entries are filled, with a row
            // stride of sampledWidth.
            int []px= new int[qtyChunksX*qtyChunksY];

            for(int y=0; y<sampledHeight; y++)
                for(int x=0; x<sampledWidth; x++)
                {
                    int vx= (int) (x/rx);
                    int vy= (int) (y/ry);
                    int sourcePixel= xx.pixels[vy*xx.width+vx];
                    px[y*sampledWidth+x]= sourcePixel;
                }

            xx.pixels= px;
            xx.width= sampledWidth;
            xx.height= sampledHeight;
        }

        // Centres the sampled picture in the chunk grid: a 20x20 sample in a 40x20 grid with chunk
        // 10 moves 100 to the right.
        pictureLeft+= (qtyChunksX- xx.width)* chunk/2;
        pictureTop+= (qtyChunksY- xx.height)* chunk/2;

        // Each piece is 70 percent of a chunk, so chunk 10 gives 7x7 pieces on a 10 grid.
        float pieceGap= chunk*0.3f;

        for (int y = 0; y < xx.height; y++)
        {
            for (int x = 0; x < xx.width; x++)
            {
                // skip cells outside the bitmap or fully transparent
                if (x < 0 || x > xx.width - 1 || y < 0 || y > xx.height - 1
                        || Color.alpha(xx.pixels[xx.width * y + x]) == 0)
                    continue;

                int color = xx.pixels[y * xx.width + x];
                float dx = x * chunk;
                float dy = y * chunk;
                float sw = chunk - pieceGap;

                View pieceView = new View(game);
                ViewUtils.addViewWithId(boardLayout, pieceView);
                pieceView.setBackgroundColor(color);

                ViewUtils.setBounds(pieceView, pictureLeft + dx, pictureTop + dy, sw, sw);
                pieceView.setTag("bodyType=dynamic;shape=rectangle;restitution=0.5;friction=0.5;density=3.1;linearDumping=1;gravityScale=0;groupIndex=-8;" +
                        "massData=3;label=picture_cell");

                BodyEntry bodyEntry= world.register(pieceView);

                if(dynamic)
                {
                    // Moves x toward the image centre and back forever; the animator is kept in
                    // extras under "animator" so PictureCellListener can cancel it on contact.
                    ObjectAnimator swayAnimator = ViewUtils.animate(pieceView, 1000L, "x", centerX, new AccelerateInterpolator());
                    swayAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    swayAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    swayAnimator.start();

                    bodyEntry.extras.put("animator", swayAnimator);
                }
            }
        }
    }

    public void createBallMachine()
    {
        int qty= Prefs.getInt(1,"BallMachineGunsCount");

        // The old shooter's views are cleared before the reference is replaced.
        if (shooter != null) shooter.clearAll();

        float sx= boardWidth*0.5f;
        float sy= boardHeight*0.95f;
        shooter= new BallRow(qty, boardLayout, world, sx, sy);
        // The green ball is hidden while the machine stands in for it, so spawnGreenBall must
        // already have set selectedBody.
        ViewUtils.setInvisible(selectedBody.view);

        float radius=50f;
        float decelerationSpeed= 0.04f;
        int fireDelay= 1900;

        // launch power grows linearly with the board height
        float maxPower= boardHeight*1.6488047f - 1795.5483f + 2700.0f;

        // Only the first ball starts launched.
        boolean first= true;
        for (ShotBall b : shooter.balls)
        {
            b.size = radius;
            b.fireDelay = fireDelay;
            b.speed= decelerationSpeed;
            b.maxForce = maxPower;
            b.trailDuration = -1L;
            b.launched= first;
            first= false;
        }

        float mx= boardWidth/2;
        float my= boardHeight/2;
        // The shooter first aims 300 from the green ball toward the board centre.
        Vector2 landing = getAimPoint(mx, my, 300);
        shooter.layout(landing.posX, landing.posY, true);
    }

    public BodyEntry spawnGreenBall(float x, float y)
    {
        View view = findView(R.id.imageBallGreen);
        String tags= "bodyType=dynamic;shape=circle;density=5;"
            +"velocity=0,0;restitution=0.5;gravityScale=0;category=ball;"
            +"label=ball;massData=5.4;linearDumping=1"
            ;
        view.setTag(tags);

        ViewUtils.centerView(view, x, y);

        // A view already in the world is taken out of world.bodies and deactivated first, so
        // spawning again leaves one entry per view.
        selectedBody = world.getBody(view.getId());
        if(selectedBody!=null && world.bodies.remove(Integer.valueOf(selectedBody.getId()))!=null)
        {
            selectedBody.setActive(false);
        }
        selectedBody = world.register(view);
        // Box2D's bullet flag turns on continuous collision against other dynamic bodies, so a
        // fast ball is less likely to pass through them.
        selectedBody.body.m_flags|= Body.e_bulletFlag;

        return selectedBody;
    }

    public ArrayList buildShelf(BoardLayout.ShelfSpec spec, float stoneSize, float tagBand)
    {
        BoardSpriteFactory F= new BoardSpriteFactory(world, boardLayout);

        ArrayList<Integer> views= new ArrayList<>();
        RectF shelfBounds= spec.bounds;

        float th= 20;
        // The bar is a 20-high strip along the bottom of the shelf bounds; the rows stack in the
        // height above it.
        RectF barBounds= new RectF(shelfBounds.left, shelfBounds.bottom- th, shelfBounds.right, shelfBounds.bottom);

        // the shelf body the items stand on
        View shelfBar= new ImageView(F.activity);
        ViewUtils.addViewWithId(F.boardLayout, shelfBar);
        ViewUtils.setBounds(shelfBar, barBounds.left, barBounds.top, barBounds.width(), barBounds.height());
        ViewUtils.setBackgroundColorRes(shelfBar, R.color.yellow);

        String tags= "bodyType=kinematic;"
            +"shape=rectangle;restitution=0.5;"
            +"friction=0.9;density=0.3;"
            +"category=shelfs";
        shelfBar.setTag(tags);
        // The "shelf" type lets clearBoard find and remove the bar.
        F.world.register(shelfBar).type= "shelf";
        views.add(shelfBar.getId());

        // everything except "blocks" is stacked as matches
        BoardSpriteFactory.SlotPlacer placer;
        String itemType= spec.type;
        if(itemType.equalsIgnoreCase("matches") || !itemType.equalsIgnoreCase("blocks"))
            placer= new MatchSlotPlacer(3, F);
        else
            placer= new BubbleDrawingCallbacks(F);

        if(placer!=null)
        {
            float bandHeight= shelfBounds.height()- 20;
            // With bounds 220 high and tagBand 50, bandHeight is 200 and qtyRows 4; a bar top at
            // 1000 gives minY 800 and rows starting at 950, 900, 850 and 800.
            int qtyRows= (int) (bandHeight/tagBand);

            float shelfBarWidth= ViewUtils.getViewWidth(shelfBar);
            float barTopY= (int) shelfBar.getY();
            float minY= barTopY- bandHeight;
            float barCenterX= (int) ViewUtils.getCenterX(shelfBar);

            // A 530-wide bar with stoneSize 100 takes 5 slots spanning 500.
            int slotsPerRow= (int)(shelfBarWidth/stoneSize);
            float slotsWidth = slotsPerRow * stoneSize;

            // Only rightAligned starts rows at the bar's left edge, only leftAligned ends them
            // flush with its right edge, and both or neither centre them.
            float alignedStartX= !spec.leftAligned && spec.rightAligned ? shelfBar.getX() : (int)(barCenterX-slotsWidth*0.5f);
            float rowStartX= spec.leftAligned && !spec.rightAligned ? shelfBar.getX()+shelfBarWidth-slotsWidth : alignedStartX;

            int n= 0;
            // rows are filled bottom-up, one tagBand high each
            for(float y0= barTopY- tagBand; y0>= minY; y0-= tagBand)
            {
                for(int cx= 0; cx<slotsPerRow; cx++)
                {
                    float slotX= cx*stoneSize+ rowStartX;

                    // inner slots below the top row may carry an item
                    boolean spawnBalls= cx>0 && cx<slotsPerRow-1 && n<qtyRows-1
                            && ViewUtils.randomIntRange(1,100)<= spec.ballChance;
                    placer.place(slotX, y0, stoneSize, tagBand, n, spawnBalls, views);
                }

                boolean left= spec.leftAligned;
                // With either flag set each next row is one slot shorter: both flags also shift it
                // half a stone right, making a centred pyramid of 5, 4, 3 slots; leftAligned alone
                // shifts a whole stone so the right end stays fixed; rightAligned alone keeps the
                // left end. With neither, every row is the same.
                if(left && spec.rightAligned)
                    rowStartX= stoneSize*0.5f+ rowStartX;
                else if(left)
                    rowStartX+= stoneSize;

                if(left || spec.rightAligned)
                    slotsPerRow--;

                n++;
            }
        }

        return views;
    }
}
