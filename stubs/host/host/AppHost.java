// Stands in for the Android host (launcher and activity manager): runs the app under Robolectric, follows the activities it starts, shoots each screen shown.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a test: surefire's default includes skip the name):
 * {@code mvn -q test -Dtest=AppHost [-Dstart.seconds=10] [-Dstart.activity=ActivityGame]}.
 * Without start.activity the app starts as the launcher starts it; with it, the named activity of
 * the manifest opens. The main looper runs for start.seconds of its clock, and with it the frames:
 * 60 a second, each drawing the shown window (WindowShadow) and the GL views (GlSurfaceShadow).
 * Each activity started is built and resumed on top of the one that started it, which stops and is
 * hidden; one that finishes is destroyed and the one below comes back. A PNG of each screen is
 * written to start.dir (the build directory) when it leaves the front and at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {
    private static final long FRAME_MS = 16;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File dir = new File(System.getProperty("start.dir", "target"));
    private Application app;
    private long startTime;
    private int shots;

    @Test
    public void start() throws Exception {
        double seconds = Double.parseDouble(System.getProperty("start.seconds", "10"));
        String named = System.getProperty("start.activity", "");
        app = RuntimeEnvironment.getApplication();
        dir.mkdirs();
        startTime = SystemClock.uptimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent first = named.isEmpty() ? launcherIntent() : manifestIntent(named);
        try {
            open(first);
            for (long t = 0; t < seconds * 1000 && !stack.isEmpty(); t += FRAME_MS) {
                looper.idleFor(Duration.ofMillis(FRAME_MS));
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
                closeFinished();
            }
        } catch (Throwable e) {
            System.out.println("crashed" + (stack.isEmpty() ? "" : " in " + name(stack.peek().get())) + ": " + e);
            if (!stack.isEmpty()) shoot(stack.peek().get());
            throw e;
        }
        if (stack.isEmpty()) {
            System.out.println("no activity left: the app has closed");
        } else {
            shoot(stack.peek().get());
            System.out.println("in front after " + seconds + " s: " + name(stack.peek().get()));
        }
    }

    /** The intent the launcher sends: ACTION_MAIN, CATEGORY_LAUNCHER, for the app's package. */
    private Intent launcherIntent() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        return intent;
    }

    /** An intent for the manifest's activity named in full or by its simple name. */
    private Intent manifestIntent(String named) throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> names = new ArrayList<>();
        for (ActivityInfo info : activities != null ? activities : new ActivityInfo[0]) {
            if (info.name.equals(named) || info.name.endsWith("." + named)) {
                return new Intent().setClassName(app.getPackageName(), info.name);
            }
            names.add(info.name);
        }
        throw new IllegalArgumentException("no activity " + named + " in the manifest; it has " + names);
    }

    /** Pauses the front activity, builds and resumes the new one on top, then stops the old one. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            shoot(below.get());
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        controller.setup();
        printFront();
        if (below != null) {
            below.stop();
            // a stopped activity's window is hidden, so it draws no more frames (ActivityThread does this on a device)
            below.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    /** Destroys each finished activity; when the front one went, the one below comes back. */
    private void closeFinished() {
        ActivityController<? extends Activity> front = stack.peek();
        if (front != null && front.get().isFinishing()) {
            shoot(front.get());
            front.pause();
        }
        boolean frontGone = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            stack.remove(c);
            frontGone |= c == front;
            if (c != front) c.destroy();
        }
        if (frontGone) {
            if (!stack.isEmpty()) {
                stack.peek().restart().resume().visible().topActivityResumed(true);
                printFront();
            }
            front.stop().destroy();
        }
    }

    private void printFront() {
        long ms = SystemClock.uptimeMillis() - startTime;
        System.out.printf(Locale.ROOT, "front at %.2f s: %s%n", ms / 1000.0, name(stack.peek().get()));
    }

    private static String name(Activity activity) {
        return activity.getClass().getName();
    }

    /** Draws the activity's window into a PNG, as the screen shows it. */
    private void shoot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format(Locale.ROOT, "screen-%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("no PNG of " + name(activity) + ": " + e);
            return;
        }
        System.out.println("screen: " + file);
    }
}
