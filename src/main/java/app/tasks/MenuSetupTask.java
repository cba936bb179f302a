/*
 * Packs three untyped arguments and a kind code into one Action, and run casts them according to
 * that kind. Kind 0 sets up the main menu of an ActivityBubbleShooter: it hides the level hint,
 * drops the floating-bubble canvas, wires each menu tap target to its task and creates the GL
 * renderer. Kind 1 applies a vertical offset to a BubbleBoard, refreshes its bubbles and then runs
 * a completion action. Any other kind starts a Unity Ads load for a placement. Callers must pass
 * arguments of the types the chosen kind casts to, or run throws ClassCastException.
 */
package app.tasks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.BubbleShooterTouchListener;
import com.torletor.bubbleshooterpro.R;
import com.unity3d.ads.UnityAds;

import animation.Action;
import animation.AdLoadListener;
import animation.GestureHandler;
import animation.GlRenderer;
import animation.UnityAdsManager;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.BubbleBoard;
import app.bubbles.BubbleRefreshAction;
import app.bubbles.FloatingBubbles;
import app.bubbles.FloatingBubblesView;

public final class MenuSetupTask implements animation.Action
{
    /**
     * Selects the branch in run: 0, 1, or any other value for the ad load.
     */
    public final int kind;

    /**
     * first, second and third have no fixed type; their meaning depends on kind, for example
     * activity, hint layout and floating bubbles for kind 0.
     */
    public final Object first;

    public final Object second;

    public final Object third;


    public MenuSetupTask(Object first, Object second, Object third, int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }


    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                final ActivityBubbleShooter activity = (ActivityBubbleShooter)first;
                final ConstraintLayout levelHintLayout = (ConstraintLayout)second;
                final FloatingBubbles flBubbles = (FloatingBubbles)third;

                ViewUtils.setGone(levelHintLayout);

                final FloatingBubblesView canvasView = flBubbles.canvasView;

                // The canvas view is detached only when present, but the reference is cleared in
                // both cases, so no stale canvas stays attached to flBubbles.
                if (canvasView != null)
                {
                    ViewUtils.removeFromParent(canvasView, true);
                }

                flBubbles.canvasView = null;

                // Touches on the activity's touch pad go to a BubbleShooterTouchListener through a
                // new GestureHandler.
                new GestureHandler(activity.touchPad, new BubbleShooterTouchListener(activity));
                final View settingsWindow = activity.findViewById(R.id.settingsWindow);

                // The settings button gets the two-argument UiUpdateTask, which is its kind 1:
                // pause the game and show the settings window.
                ViewUtils.setTapAction(activity.imageSettings, new UiUpdateTask(activity, settingsWindow));

                ViewUtils.setTapAction(activity.findViewById(R.id.layoutContactUs), new ShooterActionTask(activity, 11));
                ViewUtils.setTapAction(activity.findViewById(R.id.layoutShare), new ShooterSetupTask(activity, 10));
                ViewUtils.setTapAction(activity.findViewById(R.id.layoutPrivacyPolicy), new BubbleShooterTask(activity, 11));
                ViewUtils.setTapAction(activity.findViewById(R.id.imageClosePrivacyPolicy), new ShooterActionTask(activity, 12));
                ViewUtils.setTapAction(activity.findViewById(R.id.layoutAbout), new ShooterSetupTask(activity, 11));
                ViewUtils.setTapAction(activity.findViewById(R.id.imageCloseAbout), new BubbleShooterTask(activity, 12));
                // The privacy policy and about panels start hidden; the taps that open and close
                // them are wired just above.
                ViewUtils.setGone(activity.findViewById(R.id.layoutPrivacyPolicyContent));
                ViewUtils.setGone(activity.findViewById(R.id.layoutAboutContent));

                ViewUtils.setTapAction(activity.findViewById(R.id.imageMenuClose), new UiActionTask(activity, 0, settingsWindow));

                // Both the close icon and a tap on the menu background receive settingsWindow, so
                // either one can act on the same window.
                ViewUtils.setTapAction(activity.findViewById(R.id.overallBackgroundMenu),
                        new DispatchTask(activity, 0, settingsWindow));

                ViewUtils.setTapAction(activity.findViewById(R.id.layoutLevelNumber), new BubbleShooterTask(activity, 13));
                // The static flag is cleared before create so the new renderer starts
                // uninitialised; the renderer height is 80% of the screen, e.g. 1536 px on a 1920
                // px screen.
                GlRenderer.initialized = false;
                activity.glRenderer = GlRenderer.create(activity, (int)(0.8f * ViewUtils.getScreenHeight()));
                // These hooks are static, so each setup replaces them with tasks bound to the
                // current activity.
                GlRenderer.surfaceChangedAction = new ShooterActionTask(activity, 10);
                GlRenderer.frameAction = new ShooterSetupTask(activity, 9);
            }
            break;

            case 1:
            {
                final BubbleBoard engine = ((BubbleBoard)first);
                final Vector2 offset = (Vector2)second;
                final animation.Action onComplete = (animation.Action)third;

                // Only the Y part of the offset is used.
                engine.shiftOffset = offset.posY;
                // Every bubble is refreshed after the offset changes, and only then does
                // onComplete run, on the same thread.
                engine.forEachBubble(0, new BubbleRefreshAction(1));
                onComplete.run();
            }
            break;

            default:
            {
                final UnityAdsManager manager = (UnityAdsManager)first;
                final String placementId = (String)second;
                final animation.Action onLoad = (animation.Action)third;
                Snackbar snackbar = null;

                // A "Loading an Ad..." snackbar appears only when a callback waits on the load;
                // otherwise snackbar stays null and the listener receives null.
                if (onLoad != null)
                {
                    snackbar = ViewUtils.showMessageSnackbar(manager.activity, "Loading an Ad...");
                }

                UnityAds.load(placementId, new AdLoadListener(manager, snackbar, placementId, onLoad, null, null));
            }
            break;
        }
    }
}
