/*
 * Builds and owns the scrolling level map: a list of pages of ten levels each, shown through a
 * RecyclerAdapter whose LevelPageBinder renders every page, plus the FloatingBubbleView drifting
 * behind it. The binder also reads and fills the screen size, bubble size, slot positions and
 * cached bubble bitmaps and paints kept here, so these fields are shared state. reload hides the
 * map, release drops the adapter, view and activity, and then the onSelected task runs.
 */
package app.bubbles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;

import animation.Action;
import animation.RecyclerAdapter;
import animation.Vector2;
import animation.ViewUtils;

import app.board.Prefs;
import app.tasks.TargetDispatchTask;
import app.tasks.ShooterSetupTask;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class LevelMap {

    public FloatingBubbleView floatingView;
    public float levelNumberTextSize = 60f;
    public float starTextSize = 40f;
    public ArrayList<LevelPage> levels;
    public ActivityBubbleShooter activity;
    public Action onSelected;
    public RecyclerAdapter<LevelPage> levelAdapter;
    public LevelPage currentPage;
    public float pressX;
    public ArrayList<Vector2> pageBubblePositions = new ArrayList<>();
    public float pressY;
    public float releaseX;
    public float releaseY;

    /**
     * Number of drifting bubbles FloatingBubbleView creates, once.
     */
    public int floatingBubbleCount = 150;
    public ArrayList<FloatingBubble> floatingBubbles = new ArrayList<>();
    public boolean floatingInitialized = false;
    public int screenWidth;
    public int screenHeight;
    public float bubbleSize;
    public int lastLevel = -1;
    public int currentLevel;
    public Bitmap bubbleBitmap3 = null;
    public Bitmap bubbleBitmap2 = null;
    public Bitmap bubbleBitmap1 = null;
    public Bitmap bubbleBitmap0 = null;
    public Bitmap lockedBubbleBitmap = null;
    public Bitmap currentBubbleBitmap = null;
    public Paint levelNumberPaint;
    public Paint starCountPaint;

    public LevelMap(ActivityBubbleShooter activity, final ShooterSetupTask onSelected) {
        this.activity = activity;
        this.onSelected = onSelected;
        ImageView imageBackButton = (ImageView) activity.findViewById(R.id.imageBackButton);
        ViewUtils.setTapAction(activity.findViewById(R.id.imageBackButton), new TargetDispatchTask(4, this));
        levels = new ArrayList<>();

        currentLevel = Prefs.getCurrentLevel();
        // Pages are numbered from 1 and hold ten levels each, so level 27 gives row (26 / 10) + 1
        // = 3.
        int currentLevelRow = ((currentLevel - 1) / 10) + 1;

        // Pages from three before to five after the current page are created; for level 27 the
        // start of 0 is clamped to 1, giving pages 1 to 8, while level 57 gives pages 3 to 11. The
        // binder adds further pages as scrolling nears either end.
        int startLevelRow = currentLevelRow - 3;
        if (startLevelRow < 1) startLevelRow = 1;

        int endLevelRow = currentLevelRow + 5;

        for (int i = startLevelRow; i <= endLevelRow; i++) {
            levels.add(new LevelPage(i));
        }

        ViewUtils.setVisible(activity.findViewById(R.id.layoutLevelsUI));
        levelAdapter = new RecyclerAdapter<>(
            activity,
            R.id.tableLevelsUI,
            levels,
            R.layout.layout_level_map_single_page,
            new LevelPageBinder(this)
        );

        // Finds the current page's list index; for level 27 it is 2, and -1 if no page matches,
        // which scrollTo clamps to 0.
        int currentPageTableIndex = -1;

        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).level == currentLevelRow) {
                currentPageTableIndex = i;
                break;
            }
        }

        scrollTo(currentPageTableIndex);

        // Added after the adapter is built; the binder reads the screen size from this view when
        // it first lays out a page.
        floatingView = new FloatingBubbleView(this, activity);
        ViewUtils.addViewWithId((ViewGroup) activity.findViewById(R.id.layoutFloatingBubbles), floatingView);
    }

    /**
     * Clamps the index into 0 .. item count - 1 before scrolling.
     */
    private void scrollTo(int index) {
        int maxIndex = levelAdapter.getItemCount() - 1;

        if (index < 0) {
            index = 0;
        }

        if (index > maxIndex) {
            index = maxIndex;
        }

        levelAdapter.recyclerView.scrollToPosition(index);
    }

    /**
     * Clears the page list and its views and detaches the floating view; nothing here may use
     * activity afterwards.
     */
    public void release() {
        activity = null;

        if (levelAdapter != null) {
            levelAdapter.items.clear();
            levelAdapter.recyclerView.removeAllViews();
        }

        if (floatingView != null) {
            ViewUtils.removeFromParent(floatingView, true);
        }

        floatingView = null;
        levelAdapter = null;
    }

    /**
     * Composes one square level icon, bubbleSize pixels wide, which must already be positive. With
     * bubbleSize 100, the strip fills the bottom 20 pixels, the 74-pixel ball sits at (13, 17),
     * and 40-pixel stars go at (0, 15), (30, 0) and (60, 15).
     */
    public Bitmap createBallBitmap(int ballDrawable, int starCount) {
        int bitmapSize = (int) bubbleSize;

        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap ball_01_02 = ViewUtils.drawableToBitmap(activity, R.drawable.ball_01_02);
        Bitmap ball_01_02_scaled = Bitmap.createScaledBitmap(
            ball_01_02,
            (int) (1.00f * bubbleSize),
            (int) (0.20f * bubbleSize),
            false);
        canvas.drawBitmap(ball_01_02_scaled, 0.00f * bubbleSize, 0.80f * bubbleSize, null);

        Bitmap ball = ViewUtils.drawableToBitmap(activity, ballDrawable);
        Bitmap ball_scaled = Bitmap.createScaledBitmap(
            ball,
            (int) (0.74f * bubbleSize),
            (int) (0.74f * bubbleSize),
            false);
        canvas.drawBitmap(ball_scaled, 0.13f * bubbleSize, 0.17f * bubbleSize, null);

        Bitmap star_gold = ViewUtils.drawableToBitmap(activity, R.drawable.star_gold);
        Bitmap star_gold_scaled = Bitmap.createScaledBitmap(
            star_gold,
            (int) (0.40f * bubbleSize),
            (int) (0.40f * bubbleSize),
            false);

        // Stars add up: starCount 2 draws the left and middle stars, and 0 draws none.
        if (starCount >= 1) canvas.drawBitmap(star_gold_scaled, 0.00f * bubbleSize, 0.15f * bubbleSize, null);
        if (starCount >= 2) canvas.drawBitmap(star_gold_scaled, 0.30f * bubbleSize, 0.00f * bubbleSize, null);
        if (starCount >= 3) canvas.drawBitmap(star_gold_scaled, 0.60f * bubbleSize, 0.15f * bubbleSize, null);

        return bitmap;
    }

    /**
     * Hiding the layout needs activity, so it must happen before release sets activity to null;
     * onSelected runs last. Any exception is logged instead of thrown.
     */
    public void reload() {
        try {
            ArrayList<LevelPage> levels = levelAdapter.items;
            levels.clear();
            levelAdapter.recyclerView.removeAllViews();
            ViewUtils.setGone(activity.findViewById(R.id.layoutLevelsUI));
            release();
            onSelected.run();
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }

    /**
     * Created on first use and then shared by every page; centre alignment makes the x passed to
     * drawText the text's horizontal centre, and FILL_AND_STROKE with a 3-pixel stroke thickens
     * the digits.
     */
    Paint getLevelNumberPaint() {
        if (levelNumberPaint == null) {
            levelNumberPaint = new Paint();
            levelNumberPaint.setAntiAlias(true);
            levelNumberPaint.setColor(activity.getColor(R.color.black));
            levelNumberPaint.setStrokeWidth(3.0f);
            levelNumberPaint.setTextAlign(Paint.Align.CENTER);
            levelNumberPaint.setTextSize(levelNumberTextSize);
            levelNumberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        return levelNumberPaint;
    }

    Paint getStarCountPaint() {
        if(starCountPaint == null) {
            starCountPaint = new Paint();
            starCountPaint.setAntiAlias(true);
            starCountPaint.setColor(activity.getColor(R.color.black));
            starCountPaint.setStrokeWidth(3.0f);
            starCountPaint.setTextAlign(Paint.Align.CENTER);
            starCountPaint.setTextSize(starTextSize);
            starCountPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        return starCountPaint;
    }

    @Override // java.lang.Object
    public String toString() {
        // Gives the page count and each page number, e.g. "3:1,2,3," with a trailing comma.
        if (levels == null) return "empty";

        StringBuilder builder = new StringBuilder(levels.size() + ":");

        for (int i = 0; i < levels.size(); i++) {
            builder.append(levels.get(i).level);
            builder.append(",");
        }

        return builder.toString();
    }

    public static final class FloatingBubble {
        public Bitmap bitmap;
        public int radius;
        public Vector2 position;
        public float speed;
        public float velocityX;
        public float velocityY;
        public int containerWidth;
        public int containerHeight;

        /**
         * The container size is fixed here and used as the bounce limits, even if the view later
         * resizes.
         */
        public FloatingBubble(Bitmap bubbleBitmapSource, int width, int height) {
            this.containerWidth = width;
            this.containerHeight = height;
            // The bitmap is scaled to the diameter, from 20 to 60 pixels.
            radius = ViewUtils.randomIntRange(10, 30);
            bitmap = Bitmap.createScaledBitmap(bubbleBitmapSource, radius * 2, radius * 2, false);
            // Starts inside the container, at least one radius from each edge, so the bubble
            // begins fully visible.
            position = new Vector2(ViewUtils.randomIntRange(radius, width - radius), ViewUtils.randomIntRange(radius, height - radius));
            speed = ViewUtils.randomFloatRange(0.5f, 1.0f);
            // Each axis picks its sign separately but uses the same magnitude, so bubbles move
            // diagonally at 0.5 to 1 pixel per frame on each axis.
            velocityX = speed * (ViewUtils.randomBoolean() ? 1 : -1);
            velocityY = speed * (!ViewUtils.randomBoolean() ? -1 : 1);
        }
    }

    public static final class LevelPage {
        public int level;

        public LevelPage(int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            // Page 3 covers levels "21 - 30".
            int topLevel = level * 10;
            int bottomLevel = topLevel - 10;
            return (bottomLevel + 1) + " - " + topLevel;
        }
    }
}
