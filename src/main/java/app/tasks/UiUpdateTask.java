/*
 * Bundles small UI and board steps into one Action chosen by kind, with two untyped arguments cast
 * as that kind requires. Kind 0 swaps a progress bar for content, 1 pauses and opens the settings
 * window, 2 drops empty board rows, 3 applies a board offset, 4 dismisses a level hint and starts
 * the level, 5 runs an OK callback and closes a message box, and any other kind removes an image
 * from the HUD.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import animation.Action;
import animation.GameHud;
import animation.MessageBox;
import animation.Vector2;
import animation.ViewUtils;

import app.board.Prefs;
import app.bubbles.BubbleBoard;
import app.bubbles.BubbleRefreshAction;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

public final class UiUpdateTask implements animation.Action
{
    public final int kind;

    public final Object first;

    public final Object second;


    /**
     * Argument order is first, then kind, then second.
     */
    public UiUpdateTask(Object first, int kind, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }


    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                ViewUtils.setVisible(((View)first));
                ViewUtils.setInvisible(((ProgressBar)second));
            }
            break;

            case 1:
            {
                final ActivityBubbleShooter activity = (ActivityBubbleShooter)second;
                final View settingsWindow = (View)first;

                // The game is paused before the window is shown.
                activity.paused = true;

                ViewUtils.setVisible(settingsWindow);
                // Both sound icons and the label read the SoundOn preference, which counts as true
                // when unset.
                activity.setSoundIcon(R.id.imageMenuSound, Prefs.getBoolean("SoundOn", true), false);
                activity.setSoundIcon(R.id.imageSoundButton, Prefs.getBoolean("SoundOn", true), false);

                final boolean isSoundOn = Prefs.getBoolean("SoundOn", true);

                ((TextView)activity.findViewById(R.id.textSound)).
                        setText(new StringBuilder("Sound is ").append(isSoundOn ? "On" : "Off").toString());

                // Taps on the sound icon and label are bound again each time this kind runs.
                ViewUtils.setTapAction(activity.findViewById(R.id.imageMenuSound),
                        new ShooterSetupTask(activity, 2));

                ViewUtils.setTapAction(activity.findViewById(R.id.textSound),
                        new BubbleShooterTask(activity, 3));
            }
            break;

            case 2:
            {
                final BubbleBoard base = ((BubbleBoard)first);
                final animation.Action onComplete = (animation.Action)second;

                base.dropEmptyRows(onComplete);
            }
            break;

            case 3:
            {
                final BubbleBoard base = (BubbleBoard)first;
                final Vector2 offset = (Vector2)second;

                base.shiftOffset = offset.posY;
                base.forEachBubble(0, new BubbleRefreshAction(1));
            }
            break;

            case 4:
            {
                final ViewGroup theHint = (ViewGroup)first;
                final ActivityGame activity = (ActivityGame)second;

                // The hint is hidden and preferences saved before the level text updates and the
                // level starts.
                animation.ViewUtils.setGone(theHint);
                Prefs.save();
                activity.updateLevelText();
                activity.startLevel();
            }
            break;

            case 5:
            {
                final animation.Action onOk = (animation.Action)first;
                final MessageBox messageBox = (MessageBox)second;

                // onOk is optional; the box is dismissed whether or not it is set.
                if (onOk != null)
                {
                    onOk.run();
                }

                messageBox.dismiss();
            }
            break;

            default:
            {
                final GameHud hud = (GameHud)first;
                final ImageView image = (ImageView)second;

                hud.foreground.removeView(image);
            }
            break;
        }
    }


    /**
     * Shorthand for kind 1 that takes the activity before the window and stores them swapped, as
     * second and first.
     */
    public UiUpdateTask(ActivityBubbleShooter activity, View settingsWindow)
    {
        this.kind = 1;
        this.second = activity;
        this.first = settingsWindow;
    }
}
