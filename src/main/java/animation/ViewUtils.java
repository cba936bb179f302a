/*
 * Static helpers for an Android game screen. They position and size views, measure centres and
 * offsets against the activity's content root, and draw random numbers from one seeded generator.
 * They also do small geometry, read and write files under a base directory, log, and launch
 * intents. Size lookups go through getViewWidth/getViewHeight, which prefer a positive
 * layout-param size over the measured one, so views placed with setBounds report their size before
 * any layout pass. Callbacks are wrapped in SafeRunnable and sent through a main-looper Handler,
 * View.post or Activity.runOnUiThread, and failures go through logException to logMessage. Shared
 * state is the generator, a lazily cached screen size, a scratch Rect and baseDir, which the file
 * helpers need set first.
 */
package animation;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.BaseInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;

import app.board.Prefs;
import app.tasks.ScreenSetupRunnable;
import app.base.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public final class ViewUtils {
    /**
     * Seeded with a constant in the static block, so every process start produces the same
     * sequence of values from all the random helpers.
     */
    public static Random random;
    public static int initialValue;
    /**
     * -1 means the width has not yet been read. getScreenWidth fills it once from the system
     * display metrics and keeps it for the rest of the process.
     */
    public static float screenWidth;
    public static float screenHeight;
    /**
     * Scratch rectangle reused by isTouchInViews to avoid an allocation per touch. Because it is
     * shared, overlapping calls from different threads would overwrite each other's bounds.
     */
    public static Rect tempRect;
    /**
     * Root for resolvePath and every file helper. This class never assigns it, so it must be set
     * elsewhere before any file call, or resolvePath throws a NullPointerException.
     */
    public static File baseDir;


    public ViewUtils() {
    }

    /**
     * Writes into a caller-owned vector so no Vector2 is allocated. getX/getY are parent-relative
     * and include translation: x 100 with width 50 gives a centre x of 125.
     */
    public static void fillCenterPoint(View view, Vector2 result) {
        float centerX = getCenterX(view);
        float centerY = getCenterY(view);
        result.posX = centerX;
        result.posY = centerY;
    }

    public static float getCenterX(View view) {
        return view.getX() + (((float) getViewWidth(view)) * 0.5f);
    }

    public static float getCenterY(View view) {
        return view.getY() + (((float) getViewHeight(view)) * 0.5f);
    }

    /**
     * A positive layout-param height wins. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 fall back to
     * the measured height, which stays 0 until the view has been measured. A null view yields 0.
     */
    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        int height = view.getLayoutParams().height;
        return height > 0 ? height : view.getMeasuredHeight();
    }

    /**
     * Looks the resource up by name at run time. Resources.getIdentifier returns 0 when no
     * resource of that type and name exists, so callers should test for 0.
     */
    public static int getIdentifier(ActivityTestingGalaxyShooter activity, String typeName, String resourceName) {
        return activity.getResources().getIdentifier(resourceName, typeName, activity.getPackageName());
    }

    /**
     * First child of the framework content frame, which is the root view given to setContentView.
     * getOffsetInRoot stops its ancestor walk there when no root is passed.
     */
    public static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        // Same rule as getViewHeight: only a positive explicit width is trusted, otherwise the
        // measured width is used.
        int width = view.getLayoutParams().width;
        if (width > 0) {
            return width;
        }
        return view.getMeasuredWidth();
    }

    public static View inflateView(ViewGroup target, int layoutId) {
        // Inflating with a null parent drops the XML root's layout_ attributes. addView then gives
        // the view the target's default layout params, and it gets a fresh id so it can be found
        // later.
        View view = LayoutInflater.from(target.getContext()).inflate(layoutId, null);
        view.setId(View.generateViewId());
        target.addView(view);
        return view;
    }

    /**
     * Each view's rectangle is built in content-root coordinates from getOffsetInRoot, so the
     * touch point must be in that same space. Rotation and scale are ignored. The first hit
     * returns true, and an empty list returns false.
     */
    public static boolean isTouchInViews(int touchX, int touchY, View... views) {
        for (View view : views) {
            Rect rect = tempRect;
            int left = (int) getOffsetInRoot(view, true, null);
            int top = (int) getOffsetInRoot(view, false, null);
            rect.set(left, top, left + getViewWidth(view), top + getViewHeight(view));
            if (tempRect.contains(touchX, touchY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Debug mode is on only when a marker file with this fixed name exists under baseDir.
     */
    public static boolean isDebug() {
        return fileExists("KH-65kjh.txt");
    }

    public static void logException(Exception exception) {
        // The exception's text is followed by a trimmed trace from filterStackTrace, so the log
        // keeps only the app's own frames.
        String trace = filterStackTrace(exception.getStackTrace());
        logMessage(exception.toString() + trace);
    }


    /**
     * Always logs to logcat. The internal-log write happens only when the "Log" preference equals
     * "True" in any case, and an empty value counts as off. The value is used without a null
     * check. Each message starts its own thread, so file writes from quick successive calls need
     * not land in call order.
     */
    public static void logMessage(String message) {
        Log.e("MyApp", message);
        // Also written to the internal log file when the "Log" preference is enabled
        String loggingEnabled = Prefs.getInstance().getValue("Log");
        if ((loggingEnabled.length() == 0 ? false : loggingEnabled.equalsIgnoreCase("True"))) {
            ScreenSetupRunnable logTask = new ScreenSetupRunnable(11, message);
            SafeRunnable safeLogTask = new SafeRunnable(2, logTask);
            Thread th = new Thread(safeLogTask);
            String name = "WriteToInternalLog";
            th.setName(name);
            th.start();
        }
    }


    /**
     * With one value the animator starts from the property's current value and ends at the given
     * one. It plays once and is returned unstarted, so the caller must call start().
     */
    public static ObjectAnimator animate(View target, long duration, String property, float value, BaseInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, new float[]{value});
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        return animator;
    }

    public static void hideSystemUi(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(visibility);
        // This second call replaces the flags from the first. Sticky immersive mode hides the
        // status and navigation bars and keeps them hidden after a swipe. The LAYOUT flags let
        // content draw behind the bars, and LAYOUT_STABLE keeps the insets from changing as the
        // bars appear.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The listener wraps the action in a new SafeRunnable on every click and runs it at once on
     * the UI thread. The try block only guards registering the listener, not the click itself.
     */
    public static void setOnClickAction(View target, Action action) {
        try {
            target.setOnClickListener(v -> new SafeRunnable(2, action).run());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Replaces any earlier touch listener on the view. ACTION_DOWN returns true so the view keeps
     * receiving the matching ACTION_UP. The action runs on UP only if the finger moved under 200px
     * on both axes. For example, down at (100,100) and up at (250,150) is a tap, while up at
     * (350,100) is not.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setTapAction(View view, Action action) {



        view.setOnTouchListener(new View.OnTouchListener() {
            // Down position saved by ACTION_DOWN and compared against on ACTION_UP. lastX only
            // keeps the most recent up x.
            private float downX;
            private float downY;
            private float lastX;
            @Override


            public final boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();

                if (eventAction != MotionEvent.ACTION_DOWN) {
                    if (eventAction != MotionEvent.ACTION_UP) {
                        // Move, cancel and every other action are left unconsumed, so a drag never
                        // triggers the action.
                        return false;
                    }
                    lastX = event.getX();
                    float currentY = event.getY();
                    float startX = downX;
                    float startY = downY;

                    float deltaX = Math.abs(startX - lastX);
                    float deltaY = Math.abs(startY - currentY);

                    // Counts as a tap only if the finger stayed within 200px of the down position
                    if (deltaX < 200.0f && deltaY < 200.0f) {
                        try {
                            // Errors from the action are logged, and the UP still counts as
                            // handled.
                            action.run();
                        } catch (Exception exception) {
                            ViewUtils.logException(exception);
                        }
                        return true;
                    }
                } else {

                    downX = event.getX();
                    downY = event.getY();

                    return true;
                }
                return false;

            }
        });



    }


    /**
     * The snackbar is attached to the content frame, which is a FrameLayout, so its layout params
     * can be cast to FrameLayout.LayoutParams to move it to the top. On a 1080x1920 screen it is
     * 864px wide, sits at y 576 and x 88, using full display pixels from the cached screen size.
     */
    public static Snackbar showMessageSnackbar(Activity hostView, String message) {
        View rootViewContainer = hostView.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootViewContainer, message, Snackbar.LENGTH_SHORT);
        View snackbarLayout = snackbar.getView();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        snackbarLayout.setLayoutParams(layoutParams);
        float yPosition = getScreenHeight() * 0.3f;
        snackbarLayout.setY(yPosition);
        int width = (int) (getScreenWidth() * 0.8f);
        setWidth(snackbarLayout, width);
        float xPosition = (getScreenWidth() * 0.1f) - 20.0f;
        snackbarLayout.setX(xPosition);
        int bgResource = R.drawable.rounded_corner_for_prompt_msg;
        snackbarLayout.setBackgroundResource(bgResource);
        View snackbarText = snackbarLayout.findViewById(R.id.snackbar_text);
        TextView messageTextView = (TextView) snackbarText;
        // A null typeface with BOLD selects the default family in bold.
        Typeface typeface = null;
        int typefaceStyle = Typeface.BOLD;
        messageTextView.setTypeface(typeface, typefaceStyle);
        // A high line limit lets long messages wrap instead of being cut to the default two lines.
        int maxLines = 20;
        messageTextView.setMaxLines(maxLines);
        int alignment = View.TEXT_ALIGNMENT_CENTER;
        messageTextView.setTextAlignment(alignment);
        int gravity = Gravity.CENTER_HORIZONTAL;
        messageTextView.setGravity(gravity);
        Context textContext = messageTextView.getContext();
        int textColorRes = R.color.gray_dark3;
        int textColor = textContext.getColor(textColorRes);
        messageTextView.setTextColor(textColor);
        snackbar.show();
        return snackbar;
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }



    /**
     * Returns a value in [minimum, maximum) because nextFloat is below 1. For 2 to 5 with a unit
     * of 0.5, the result is 3.5. Equal bounds return the bound without consuming a random value.
     */
    public static float randomFloatRange(float minimum, float maximum) {
        return minimum == maximum ? minimum : (randomUnit() * (maximum - minimum)) + minimum;
    }

    /**
     * Both ends are inclusive: 3 to 5 calls nextInt(3) and adds 3, giving 3, 4 or 5. If maximum is
     * below minimum the bound is zero or negative, and Random.nextInt throws
     * IllegalArgumentException.
     */
    public static int randomIntRange(int minimum, int maximum) {
        return random.nextInt((maximum - minimum) + 1) + minimum;
    }

    public static int randomItem(int... options) {
        // A single option is returned without drawing from the generator, which leaves the seeded
        // sequence unchanged. An empty array asks nextInt for a bound of 0 and throws.
        return options.length == 1 ? options[0] : options[randomIntRange(0, options.length - 1)];
    }

    public static boolean randomBoolean() {
        return randomIntRange(0, 1) == 1;
    }

    public static float randomUnit() {
        return random.nextFloat();
    }

    /**
     * With includeChildren, each subtree is stripped depth-first. The loop always takes child 0
     * and ends once the group is empty. The view itself is then detached, and a view with no
     * parent is simply left as is.
     */
    public static void removeFromParent(View view, boolean includeChildren) {
        if (includeChildren && (view instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) view;

            while (group.getChildCount() > 0) {

                removeFromParent(group.getChildAt(0), true);
            }
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }

        parent.removeView(view);

    }

    public static Bitmap decodeBitmapUnscaled(Activity activity, int drawableRes) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Turning off inScaled keeps the pixel size of the decoded file rather than scaling it to
        // the screen density. BitmapFactory returns null when the resource cannot be decoded.
        decodeOptions.inScaled = false;
        return BitmapFactory.decodeResource(activity.getResources(), drawableRes, decodeOptions);
    }

    /**
     * Posting to the main looper makes the action run on the UI thread even when called from a
     * background thread. The Handler is not returned, so the post cannot be cancelled.
     */
    public static void runDelayed(int delayMillis, Action action) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new SafeRunnable(4, action), delayMillis);
        } catch (Exception exception) {
            logException(exception);
        }
    }

    public static String resolvePath(String relativePath) {
        // A plain join with "/". The relative path must not start with a separator or the result
        // contains "//".
        String baseDirPath = baseDir.getAbsolutePath();
        return baseDirPath + "/" + relativePath;
    }

    /**
     * The action is wrapped in a ChainedTask built with the same delay, and that task is what
     * runDelayed schedules after delayMillis.
     */
    public static void runAfterDelay(int delayMillis, Action action) {
        ChainedTask chainedTask = new ChainedTask(delayMillis, 0, action);
        Action chainedTaskAction = chainedTask;
        runDelayed(delayMillis, chainedTaskAction);
    }

    /**
     * The new ImageView gets a generated id and the parent's default layout params, so its size is
     * the measured size until setSize is called.
     */
    public static ImageView createImageView(ViewGroup target) {
        ImageView imageView = new ImageView(target.getContext());
        addViewWithId(target, imageView);
        return imageView;
    }

    /**
     * View.post queues the wrapped action on the UI thread. The try block only guards posting, not
     * the action's run.
     */
    public static void postRunnable(View view, Action action) {
        try {
            view.post(new SafeRunnable(1, action));
        } catch (Exception exception) {
            logException(exception);
        }
    }

    public static ImageView createImageViewWithImage(ViewGroup target, int drawableId) {
        ImageView imageView = new ImageView(target.getContext());
        addViewWithId(target, imageView);
        // -1 means "no image", leaving an empty ImageView.
        if (drawableId != -1) {
            setImageResource(imageView, drawableId);
        }
        return imageView;
    }

    /**
     * The window's decor view serves as the posting target, so the caller does not need a view of
     * its own.
     */
    public static void postToDecorView(Activity activity, Action action) {
        View decorView = activity.getWindow().getDecorView();
        postRunnable(decorView, action);
    }

    public static void addViewWithId(ViewGroup target, View view) {
        // generateViewId returns an id unique in the process that does not clash with
        // resource-generated ids.
        int generatedId = View.generateViewId();
        view.setId(generatedId);
        target.addView(view);
    }

    public static void runOnUiThread(Activity activity, Action action) {
        try {
            // Activity.runOnUiThread runs the action at once when already on the UI thread and
            // queues it otherwise.
            activity.runOnUiThread(new SafeRunnable(0, action));
        } catch (Exception exception) {
            logException(exception);
        }
    }

    /**
     * Uses an absolute tolerance of 0.01, so it suits pixel- and degree-sized values, not tiny
     * fractions.
     */
    public static boolean isNearZero(float value) {
        return Math.abs(value) < 0.01f;
    }

    public static float getScreenHeight() {
        // The system display metrics give the full display size in pixels. The value is read on
        // the first call and not refreshed afterwards.
        if (screenHeight == -1.0f) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * atan2 gives (-180, 180], and negatives are shifted into [0, 360). With screen y pointing
     * down, angles grow clockwise, matching View.setRotation. From (0,0), the point (0,10) gives
     * 90, (-10,0) gives 180 and (0,-10) gives 270.
     */
    public static float angleDegrees(float fromX, float fromY, float toX, float toY) {
        float dY = toY - fromY;
        float dX = toX - fromX;
        float angleDeg = (float) Math.toDegrees(Math.atan2(dY, dX));
        if (angleDeg < 0.0f) {
            angleDeg += 360.0f;
        }
        return angleDeg;
    }

    public static float getScreenWidth() {
        if (screenWidth == -1.0f) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }

    /**
     * Starts at once and runs for one second from the property's current value, using the
     * animator's default accelerate-decelerate interpolator.
     */
    public static void animateFloatProperty(View target, String property, float value) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, new float[]{value});
        animator.setDuration(1000);
        animator.start();
    }

    public static void setBackgroundColorRes(View view, int colorResId) {
        // The resource id is resolved to a colour int through the view's context. Passing a raw
        // colour value instead of an id would fail the resource lookup.
        int colorValue = view.getContext().getColor(colorResId);
        view.setBackgroundColor(colorValue);
    }

    /**
     * Axis-aligned bounds are compared directly only when both nodes have zero rotation. Otherwise
     * the nodes overlap only when no separating axis is found from either quad's point of view, so
     * both directions must be tested.
     */
    public static boolean rectsOverlap(SpriteNode nodeA, SpriteNode nodeB) {
        float angleA = nodeA.rotation;
        float angleB = nodeB.rotation;
        if (angleA != 0.0f || angleB != 0.0f) {
            // Rotated nodes: overlap unless a separating axis exists for either quad
            Quad quadA = nodeA.bounds;
            Quad quadB = nodeB.bounds;
            // The corners are copied into shared static arrays in perimeter order (top-left,
            // top-right, bottom-right, bottom-left). This makes the check non-reentrant across
            // threads.
            GeometryUtils.pathsA[0] = quadA.topLeft;
            GeometryUtils.pathsA[1] = quadA.topRight;
            GeometryUtils.pathsA[2] = quadA.bottomRight;
            GeometryUtils.pathsA[3] = quadA.bottomLeft;
            GeometryUtils.pathsB[0] = quadB.topLeft;
            GeometryUtils.pathsB[1] = quadB.topRight;
            GeometryUtils.pathsB[2] = quadB.bottomRight;
            GeometryUtils.pathsB[3] = quadB.bottomLeft;
            boolean intersect = !GeometryUtils.separatingAxisFound(GeometryUtils.pathsA, GeometryUtils.pathsB) && !GeometryUtils.separatingAxisFound(GeometryUtils.pathsB, GeometryUtils.pathsA);
            return intersect;
        }
        return nodeA.bounds.intersect(nodeB.bounds);
    }

    public static void applyBlueTint(View view) {
        int blueColorRes = R.color.blue;
        Context context = view.getContext();
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // The colour state list is resolved against the current theme. The tint only shows if the
        // view has a background drawable to tint.
        ColorStateList tintList = resources.getColorStateList(blueColorRes, theme);
        view.setBackgroundTintList(tintList);
    }

    /**
     * Uses the view's current size, so the size must be set before calling or the view is offset
     * by a stale half-size.
     */
    public static void centerView(View target, float centerX, float centerY) {
        setCenteredX(target, centerX);
        setCenteredY(target, centerY);
    }

    public static void sendContactEmail(AppActivity activity) {
        try {
            // Opens a mailto URI whose subject includes the app name. When no app handles it,
            // ActivityNotFoundException is caught and a snackbar explains the problem.
            Intent emailIntent = new Intent("android.intent.action.VIEW");
            String subject = activity.getString(R.string.app_name);
            String emailUri = "mailto:contact@mail.example?subject=Contact Us - " + subject + "&body=Write down any question, idea or feedback you have...\n\n";
            Uri data = Uri.parse(emailUri);
            emailIntent.setData(data);
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {
            showMessageSnackbar(activity, "There is no email App installed.");
        }
    }

    /**
     * Converts a centre to a top-left corner: a centre of (200,100) with size 80x40 gives left 160
     * and top 80. The sizes are truncated to whole pixels.
     */
    public static void layoutCentered(View target, float centerX, float centerY, float width, float height) {
        float left = centerX - (width * 0.5f);
        float top = centerY - (height * 0.5f);
        int intWidth = (int) width;
        int intHeight = (int) height;
        setBounds(target, left, top, intWidth, intHeight);
    }

    /**
     * Rasterises any drawable into a new ARGB bitmap. A BitmapDrawable's own pixel size overrides
     * its intrinsic size. Returns null when the resource yields no drawable.
     */
    public static Bitmap drawableToBitmap(Activity activity, int drawableRes) {
        Drawable drawable = activity.getDrawable(drawableRes);
        if (drawable == null) {
            return null;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // A second instance is loaded only to check whether it is a BitmapDrawable. The first
        // instance is the one drawn.
        Drawable bitmapDrawable = activity.getDrawable(drawableRes);
        Bitmap optionalBitmap = null;
        if (bitmapDrawable != null && (bitmapDrawable instanceof BitmapDrawable)) {

            optionalBitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();
        }
        if (optionalBitmap != null) {
            width = optionalBitmap.getWidth();
            height = optionalBitmap.getHeight();
        }
        // Drawables without an intrinsic size, such as plain colour drawables, report -1, so a
        // 30px fallback is used.
        if (width == -1) {

            width = 30;
        }
        if (height == -1) {

            height = 30;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return resultBitmap;
    }

    /**
     * Moves only horizontally so the view's centre lands on centerX, using the same size rule as
     * getViewWidth.
     */
    public static void setCenteredX(View view, float centerX) {
        float halfWidth = getViewWidth(view) * 0.5f;
        float leftX = centerX - halfWidth;
        view.setX(leftX);
    }

    /**
     * Every cell ends up 1.2 times taller than wide. For a 1000x480 container with 2 columns and 2
     * rows, the cells start at 500x240, then shrink to 200x240. Horizontal gaps are 200, so the
     * lefts are 200 and 600, and the first row sits at top 0. The container must already have a
     * size, and the returned raw list holds the added ConstraintLayouts.
     */
    public static ArrayList createGrid(ViewGroup container, int columns, int rows) {
        ArrayList views = new ArrayList();
        float containerWidth = getViewWidth(container);
        float containerHeight = getViewHeight(container);
        float colCount = columns;
        float cellWidth = containerWidth / colCount;
        float rowCount = rows;
        float cellHeight = containerHeight / rowCount;
        float singleDimension = 1.2f * cellWidth;
        if (cellHeight > singleDimension) {
            cellHeight = singleDimension;
        } else {
            cellWidth = cellHeight / 1.2f;
        }
        // Horizontal slack is split into columns+1 gaps, including the outer edges. Vertical slack
        // is split into rows gaps placed below each row.
        float horizontalMargin = (containerWidth - (colCount * cellWidth)) / (columns + 1);
        float verticalMargin = (containerHeight - (cellHeight * rowCount)) / (0 + rows);
        float currentTop = 0.0f;

        for (int r = 0; r < rows; r++) {
            float currentLeft = horizontalMargin;
            for (int c = 0; c < columns; c++) {
                ConstraintLayout cell = new ConstraintLayout(container.getContext());
                addViewWithId(container, cell);
                setBounds(cell, currentLeft, currentTop, cellWidth, cellHeight);
                int bgColor = R.color.blue;
                setBackgroundColorRes(cell, bgColor);
                views.add(cell);
                currentLeft += cellWidth + horizontalMargin;
            }

            currentTop += cellHeight + verticalMargin;
        }

        ArrayList result = views;
        return result;
    }

    /**
     * Vertical counterpart of setCenteredX, keeping the current height.
     */
    public static void setCenteredY(View view, float centerY) {
        float halfHeight = getViewHeight(view) * 0.5f;
        float topY = centerY - halfHeight;
        view.setY(topY);
    }

    /**
     * The image is sized to segment length by thickness, centred on the midpoint and rotated by
     * angleDegrees. A view rotates about its centre by default, so the midpoint stays fixed. From
     * (0,0) to (100,0) with thickness 20, it sits at (0,-10), is 100x20 and has rotation 0.
     */
    public static ImageView createTriangle(ViewGroup target, float thickness, float startX, float startY, float endX, float endY) {
        Context context = target.getContext();
        ImageView imageView = new ImageView(context);
        target.addView(imageView);
        int drawableRes = R.drawable.vec_triangle;
        imageView.setBackgroundResource(drawableRes);
        float midX = (startX + endX) * 0.5f;
        float midY = (startY + endY) * 0.5f;
        float length = distance(startX, startY, endX, endY);
        layoutCentered(imageView, midX, midY, length, thickness);
        float rotation = angleDegrees(startX, startY, endX, endY);
        imageView.setRotation(rotation);
        return imageView;
    }

    public static void setImageResource(ImageView imageView, int drawableRes) {
        Context context = imageView.getContext();
        imageView.setImageDrawable(context.getDrawable(drawableRes));
    }

    /**
     * Coincident points return 0 without calling sqrt. The points (0,0) and (3,4) give 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        if (dx == 0.0f && dy == 0.0f) {
            return 0.0f;
        }
        return (float) Math.sqrt((dy * dy) + (dx * dx));
    }

    /**
     * Edits the existing layout params, so the view must already have them, either by being added
     * to a parent or by having them set.
     */
    public static void setWidth(View view, int widthPx) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = widthPx;
        view.setLayoutParams(params);
    }

    public static float pointDistance(Vector2 pointA, Vector2 pointB) {

        return distance(pointA.posX, pointA.posY, pointB.posX, pointB.posY);
    }

    /**
     * Float sizes are truncated toward zero, so 99.9 becomes 99.
     */
    public static void setSize(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int intWidth = (int) width;
        params.width = intWidth;
        int intHeight = (int) height;
        params.height = intHeight;
        view.setLayoutParams(params);
    }

    /**
     * Append mode creates the file if missing. String.getBytes uses the platform default charset,
     * which is UTF-8 on Android and matches readFile. Failures are only logged.
     */
    public static void appendToFile(String fileName, String content) {
        try {
            String path = resolvePath(fileName);
            OutputStream fos = new FileOutputStream(path, true);
            byte[] bytes = content.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception exception) {
            ViewUtils.logException(exception);
        }
    }

    /**
     * setX/setY place the view relative to its parent through translation. The size goes into
     * layout params, so getViewWidth/getViewHeight return it before the next layout.
     */
    public static void setBounds(View view, float x, float y, float width, float height) {
        view.setX(x);
        view.setY(y);
        setSize(view, (int) width, (int) height);
    }

    public static boolean fileExists(String fileName) {
        String path = resolvePath(fileName);
        File file = new File(path);
        return file.exists();
    }

    /**
     * Sends a plain-text share of this package's store page through a system chooser with no
     * title. NEW_TASK lets the start work from any context, and failures only print a stack trace.
     */
    public static void shareApp(AppActivity activity) {
        try {
            String packageName = activity.getPackageName();
            Intent shareIntent = new Intent();
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            shareIntent.addFlags(flags);
            String action = Intent.ACTION_SEND;
            shareIntent.setAction(action);
            String extraText = "Check out the App at: https://play.google.com/store/apps/details?id=" + packageName;
            String extraKey = Intent.EXTRA_TEXT;
            shareIntent.putExtra(extraKey, extraText);
            String mimeType = "text/plain";
            shareIntent.setType(mimeType);
            Intent chooserIntent = Intent.createChooser(shareIntent, null);
            activity.startActivity(chooserIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A missing file or any read error returns an empty string. The whole file is read into one
     * buffer sized to its length and decoded as UTF-8.
     */
    public static String readFile(String fileName) {
        try {
            if (!fileExists(fileName)) {
                return "";
            }
            String path = resolvePath(fileName);
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();
            String decoded = new String(buffer, "UTF-8");
            return decoded;
        } catch (Exception exception) {
            ViewUtils.logException(exception);
            return "";
        }
    }

    public static void startActivityWithData(Context context, Class targetClass, String data) {
        Intent intent = new Intent(context, targetClass);
        // The "data" extra is added only when the string is non-empty, so receivers treat a
        // missing extra as empty. A null string throws here.
        if (data.length() > 0) {
            String key = "data";
            intent.putExtra(key, data);
        }
        context.startActivity(intent);
    }

    public static void writeFile(String fileName, String content) {
        // Deleting first turns the append into a full replace. A missing file simply fails the
        // delete, and the append creates it again.
        String absolutePath = resolvePath(fileName);
        File targetFile = new File(absolutePath);
        targetFile.delete();
        appendToFile(fileName, content);
    }

    public static String getTagString(View view) {
        Object tag = view.getTag();
        // A null tag gives "". A non-String tag throws ClassCastException.
        return tag == null ? "" : (String) view.getTag();
    }

    public static Object getTagValue(View view) {
        return view.getTag();
    }

    public static String formatFloat(float value) {
        Object[] args = new Object[1];
        Float boxedFloat = Float.valueOf(value);
        args[0] = boxedFloat;
        // Locale.ROOT always uses '.' as the decimal separator, and values are rounded to two
        // places, so 3.14159 becomes "3.14".
        Locale locale = Locale.ROOT;
        String pattern = "%.2f";
        return String.format(locale, pattern, args);
    }

    /**
     * Splits on commas, and empty tokens stay 0: "1,,3" gives [1,0,3]. String.split drops trailing
     * empty tokens, so "1,2," gives [1,2]. Tokens are not trimmed, so " 2" or any non-number
     * throws NumberFormatException.
     */
    public static int[] parseIntArray(String input) {
        int length = input.length();
        if (length == 0) {
            return new int[0];
        }
        String delimiter = ",";
        String[] tokens = input.split(delimiter);
        int count = tokens.length;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            String token = tokens[i];
            int tokenLength = token.length();
            if (tokenLength != 0) {
                values[i] = Integer.parseInt(token);
            }
        }
        return values;
    }

    /**
     * Hours appear only when non-zero: 125 gives "02:05" and 3725 gives "01:02:05" (1 hour, 125
     * seconds left, so 2 minutes and 5 seconds).
     */
    public static String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int totalSecondsRemaining = totalSeconds - (hours * 3600);
        int minutes = totalSecondsRemaining / 60;
        int seconds = totalSeconds % 60;
        if (hours == 0) {
            String pattern = "%02d:%02d";
            Object[] args = new Object[2];
            args[0] = Integer.valueOf(minutes);
            args[1] = Integer.valueOf(seconds);
            return String.format(pattern, args);
        }
        String patternHours = "%02d:%02d:%02d";
        Object[] argsHours = new Object[3];
        argsHours[0] = Integer.valueOf(hours);
        argsHours[1] = Integer.valueOf(minutes);
        argsHours[2] = Integer.valueOf(seconds);
        return String.format(patternHours, argsHours);
    }

    /**
     * Keeps the view's current height as the line thickness, stretches its width to the segment
     * length, centres it on the midpoint and rotates it to point from start to end.
     */
    public static void placeLine(View view, float startX, float startY, float endX, float endY) {
        view.setRotation(0.0f);
        float height = getViewHeight(view);
        float centerX = (startX + endX) * 0.5f;
        float centerY = (startY + endY) * 0.5f;
        float length = distance(startX, startY, endX, endY);

        layoutCentered(view, centerX, centerY, length, height);
        float angle = angleDegrees(startX, startY, endX, endY);
        view.setRotation(angle);
    }

    /**
     * Walks from the outermost frame toward the throw site. It drops frames that mention the
     * listed markers, framework or JDK packages, and strips a fixed package prefix. The first
     * remaining frame containing "log" ends the walk, dropping it and every frame nearer the throw
     * site. Kept frames appear outermost first, each on its own line.
     */
    public static String filterStackTrace(StackTraceElement[] stackTraceElements) {
        int index = stackTraceElements.length - 1;
        String trace = "";
        while (index >= 0) {
            String element = stackTraceElements[index].toString();
            String prefix = "com.torletor.slice.";
            element = element.replace(prefix, "");
            String part1 = "StackTrace";
            boolean contains = element.contains(part1);
            if (!contains) {
                String part2 = "Unknown Source";
                contains = element.contains(part2);
                if (!contains) {
                    String part3 = "formatStack";
                    contains = element.contains(part3);
                    if (!contains) {
                        String part4 = "android.";
                        contains = element.contains(part4);
                        if (!contains) {
                            String part5 = "java.";
                            contains = element.contains(part5);
                            if (!contains) {

                                String part6 = "log";
                                contains = element.contains(part6);
                                if (contains) {
                                    return trace;
                                }
                                StringBuilder builder = new StringBuilder();
                                builder.append(trace);
                                builder.append("\n[");
                                builder.append(element);
                                builder.append(")]");
                                trace = builder.toString();
                            }
                        }
                    }
                }
            }
            index--;
        }
        return trace;
    }

    /**
     * Null-safe. GONE also frees the view's layout space, unlike setInvisible.
     */
    public static void setGone(View view) {
        if (view != null) {
            int visibility = View.GONE;
            view.setVisibility(visibility);
        }
    }

    /**
     * Unlike getCenterPoint, the centre is in content-root coordinates, adding every ancestor's
     * offset. Both axes use getOffsetInRoot's default root.
     */
    public static Vector2 computeCenterPoint(View view) {
        Vector2 result = new Vector2();
        boolean horizontal = true;
        float offsetX = getOffsetInRoot(view, horizontal, null);
        float halfWidth = getViewWidth(view) / 2.0f;
        float centerX = offsetX + halfWidth;
        boolean vertical = false;
        float offsetY = getOffsetInRoot(view, vertical, null);
        float halfHeight = getViewHeight(view) / 2.0f;
        float centerY = offsetY + halfHeight;
        result.posX = centerX;
        result.posY = centerY;
        return result;
    }

    public static void setInvisible(View view) {
        if (view != null) {
            int visibility = View.INVISIBLE;
            view.setVisibility(visibility);
        }
    }

    /**
     * Adds the view's getX/getY to that of each ancestor up to and including the root. A view at x
     * 10 inside a group at x 50 inside a root at x 0 gives 60. With no root given, the view's
     * context must be an Activity. If the root is not an ancestor, the walk runs to the top.
     */
    public static float getOffsetInRoot(View view, boolean horizontal, ConstraintLayout rootView) {
        ArrayList parents = new ArrayList();

        ViewGroup root = rootView;
        if (root == null) {

            Context context = view.getContext();
            Activity activity = (Activity) context;

            root = getContentRoot(activity);
        }
        // Collect ancestors up to and including the root
        View current = (View) view.getParent();
        while (current != null) {
            parents.add(current);
            if (current == root) {
                break;
            }

            ViewParent nextParent = current.getParent();

            current = (View) nextParent;


        }
        float offset = 0.0f;
        if (horizontal) {
            offset = view.getX();
        } else {

            offset = view.getY();
        }
        Iterator iterator = parents.iterator();
        while (iterator.hasNext()) {
            View parentView = (View) iterator.next();
            offset += (horizontal) ? parentView.getX() : parentView.getY();


        }
        return offset;
    }

    /**
     * Null, INVISIBLE and GONE all give false. Ancestor visibility is not checked.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * getTotalPrivateDirty reports kilobytes, so dividing by 1024 gives this process's private
     * dirty memory in megabytes. -1 means the service or the per-process info was unavailable.
     */
    public static long getMemoryUsage(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        long result = -1L;
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalMemory = memoryInfo.totalMem;
            long totalMemoryMb = totalMemory / 1048576L;
            int[] pid = new int[1];
            pid[0] = android.os.Process.myPid();
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pid);

            if (memoryInfoArray != null) {
                int length = memoryInfoArray.length;
                if (length > 0) {
                    long privateDirty = memoryInfoArray[0].getTotalPrivateDirty();
                    long privateDirtyKb = privateDirty / 1024L;

                    result = privateDirtyKb;
                }
            }
        }
        return result;
    }

    public static void setVisible(View view) {
        if (view != null) {
            int visibility = View.VISIBLE;
            view.setVisibility(visibility);
        }
    }

    /**
     * Allocates a new vector on each call. Use fillCenterPoint in hot paths.
     */
    public static Vector2 getCenterPoint(View view) {
        Vector2 result = new Vector2();
        fillCenterPoint(view, result);
        return result;
    }

    /**
     * false gives INVISIBLE, not GONE, so the view keeps its layout space.
     */
    public static void setVisibleIf(View view, boolean visible) {
        if (visible) {
            setVisible(view);
        } else {
            setInvisible(view);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so negatives are lifted by 360: -30 becomes 330,
     * and 725 becomes 5.
     */
    public static float normalizeAngle(float angle) {
        float wrapped = angle % 360.0f;
        if (wrapped < 0.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    /**
     * Assumes min is at most max. If not, a value below min returns min before max is checked.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    static {
        new Size(320, 240);

        // A fixed seed makes random layouts and choices repeat identically on every run.
        random = new Random(22L);
        initialValue = 1;
        new SimpleDateFormat("dd/MM/yyyy");
        // The -1 sentinels make getScreenWidth/getScreenHeight read the display metrics on first
        // use.
        screenWidth = -1.0f;
        screenHeight = -1.0f;
        tempRect = new Rect();
        new Rect();
        new Quad();
        new Quad();
        new Quad();
        new Rect();
        new Vector2();

    }
}
