/*
 * Runs the ball and ball-machine picker. Static tables cover the twelve ball styles, and unlock
 * and selection flags live in Prefs under keys with the slot index appended; slot 0 always counts
 * as unlocked. Selecting a ball unchecks the previously stored slot, stores the new index under
 * CurrentBall and rebuilds every shooter ball's image. Unlocking starts in showUnlockPrompt, which
 * either asks to spend stars through a StarUnlockTask or hands an AdUnlockTask to the ad manager.
 * unlockItem writes the flag, updates the slot frames and lock icon, and for machines stores the
 * new count and rebuilds the machine.
 */
package app.board;

import android.graphics.PorterDuff;
import android.icu.text.NumberFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.MessageBox;
import animation.UnityAdsManager;
import animation.ViewUtils;

import app.tasks.DispatchTask;
import app.tasks.MenuSetupTask;
import app.tasks.UiActionTask;
import app.tasks.UiUpdateTask;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class BallMenu {
    public ActivityGame game;
    public ConstraintLayout layout;
    /**
     * Slot views indexed by ball slot; setSlotChecked and updateSlotLock read each slot's child
     * views from these lists.
     */
    public ArrayList<ViewGroup> ballSlots;
    public ArrayList<ViewGroup> machineSlots;

    /**
     * Per-slot flags parallel to ballDrawables, with 12 entries each; updateSlotLock reads them
     * only to pick the lock tint, not the stored unlock state.
     */
    public static Boolean[] ballEnabled = {true, true, true, true, true, true, true, false, false, false, true, false};
    public static int[] ballDrawables = {
            R.drawable.ball_01_05, R.drawable.ball_02_01, R.drawable.ball_02_02, R.drawable.ball_02_03,
            R.drawable.ball_02_04, R.drawable.ball_02_05, R.drawable.ball_02_06, R.drawable.ball_02_07, R.drawable.ball_02_08,
            R.drawable.ball_02_09, R.drawable.ball_02_10, R.drawable.ball_02_11};
    /**
     * One star price per ball slot, parallel to ballDrawables.
     */
    public static int[] starCosts = {50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600};
    public static int[] unlockThresholds = {500, 700, 900};

    /**
     * Adds a square ball image of side size centered at (x, y), showing the style stored under
     * CurrentBall. A missing value means style 0 and larger indices wrap, so a stored 13 shows
     * ballDrawables[1].
     */
    public static void spawnBall(ViewGroup layout, float x, float y, float size) {
        ImageView ballImageView = new ImageView(layout.getContext());
        ViewUtils.addViewWithId(layout, ballImageView);
        ViewUtils.layoutCentered(ballImageView, x, y, size, size);
        String storedIndex = Prefs.prefs().getString("CurrentBall");
        int ballId = storedIndex.length() == 0 ? 0 : Integer.parseInt(storedIndex);
        ViewUtils.setImageResource(ballImageView, ballDrawables[(ballId % ballDrawables.length)]);
    }

    /**
     * Slot 0 is always available; any other slot is unlocked only when its stored flag reads
     * "True" in any letter case, so a missing or other value counts as locked.
     */
    public static boolean isBallEnabled(int index) {
        if (index == 0) {
            return true;
        }
        String stored = Prefs.prefs().getString("BallIsEnabled" + index);
        return stored.length() == 0 ? false : stored.equalsIgnoreCase("True");
    }

    /**
     * Same rule as isBallEnabled, but for ball machines under the BallMachineIsEnabled key prefix.
     */
    public static boolean isBallMachineEnabled(int index) {
        if (index == 0) {
            return true;
        }
        String stored = Prefs.prefs().getString("BallMachineIsEnabled" + index);
        return stored.length() == 0 ? false : stored.equalsIgnoreCase("True");
    }

    /**
     * Marks a slot by swapping its frame to the filled drawable, or to the black stroke when
     * unchecked; the check mark image is hidden in both cases. isBall picks which slot list the
     * index refers to.
     */
    public final void setSlotChecked(int index, boolean checked, boolean isBall) {
        ViewGroup slot = isBall ? ballSlots.get(index) : machineSlots.get(index);
        View row = slot.getChildAt(0);
        ViewUtils.setVisibleIf(row.findViewById(R.id.imageBallCheckMark), false);
        ImageView frame = (ImageView) row.findViewById(R.id.imageMenuFrame);
        ViewUtils.setImageResource(frame, (checked ? R.drawable.rounded_corner_large_filled : R.drawable.rounded_corner_large_stroke_black));
    }

    public final void selectBall(int index) {
        // The old selection is read before CurrentBall is overwritten so its frame can be reset;
        // with no stored value, slot 0 is unchecked.
        String currentValue = Prefs.prefs().getString("CurrentBall");
        int previous = currentValue.length() == 0 ? 0 : Integer.parseInt(currentValue);
        setSlotChecked(previous, false, true);
        setSlotChecked(index, true, true);
        GameBoard board = game.levelController;
        Prefs.setInt(index, "CurrentBall");
        BallRow shooter = board.shooter;
        // Reading CurrentBall back after storing gives the new index, so drawable is
        // ballDrawables[index % 12].
        String storedBall = Prefs.prefs().getString("CurrentBall");
        int ballId = storedBall.length() != 0 ? Integer.parseInt(storedBall) : 0;
        int drawable = ballDrawables[ballId % 12];
        // swap the image of every ball already on the board
        for (ShotBall ball : shooter.balls) {
            ball.ballResId = drawable;
            ImageView image = ball.ballImageView;
            // Only an existing view is detached, so each ball keeps a single image in its
            // container; ballResId is set before createBallView runs.
            if (image != null) {
                ball.container.removeView(image);
            }
            ball.ballImageView = ball.createBallView();
        }
    }

    /**
     * Spends stars only when the balance is strictly greater than cost: with 200 stars, a 200-star
     * item falls through to the ad path.
     */
    public final void showUnlockPrompt(int cost, int index, ViewGroup itemView, boolean isMachine) {
        View detailView = itemView.findViewById(R.id.layoutMenuItemInfo);
        if (Prefs.getStars() > cost) {
            String typeLabel = isMachine ? "Ball Machine" : "Ball";
            String message = "You currently have " + NumberFormat.getInstance().format(Prefs.getStars()) + " Stars." + "\n\n" + "Unlock " + typeLabel + " by using " + cost + " Stars?";
            StarUnlockTask confirmTask = new StarUnlockTask(this, cost, index, isMachine, detailView);
            MessageBox dialog = new MessageBox(game);
            // long messages switch to the scrolling text view
            boolean longText = message.length() > 300;
            View scrollText = dialog.view.findViewById(R.id.scrollText);
            if (longText) {
                ViewUtils.setVisible(scrollText);
            } else {
                ViewUtils.setGone(scrollText);
            }
            View plainText = dialog.view.findViewById(R.id.textNoScrolled);
            if (!longText) {
                ViewUtils.setVisible(plainText);
            } else {
                ViewUtils.setGone(plainText);
            }
            ((TextView) dialog.view.findViewById(R.id.textNoScrolled)).setText(message);
            // The positive button runs the StarUnlockTask through a mode-7 UiActionTask that also
            // receives the dialog; both negative controls get mode-5 tasks with no target, only
            // the dialog.
            UiActionTask confirm = new UiActionTask(confirmTask, 7, dialog);
            ViewUtils.setOnClickAction(dialog.view.findViewById(R.id.textPositive), confirm);
            DispatchTask cancel = new DispatchTask(null, 5, dialog);
            ViewUtils.setOnClickAction(dialog.view.findViewById(R.id.textNegative), cancel);
            UiUpdateTask cancelImage = new UiUpdateTask(null, 5, dialog);
            ViewUtils.setOnClickAction(dialog.view.findViewById(R.id.imageNegative), cancelImage);
        } else {
            ViewUtils.showToast(game, "Not enough Stars. " + "\n\n" + "Unlock by watching a Video Ad..." + "\n");
            UnityAdsManager adHandler = game.adManager;
            AdUnlockTask reward = new AdUnlockTask(this, index, isMachine, detailView);
            // In debug builds the reward runs at once without an ad, and any exception from it is
            // printed instead of thrown.
            if (ViewUtils.isDebug()) {
                try {
                    reward.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise the reward is wrapped in a MenuSetupTask for the Rewarded_Android
                // placement and queued on the ad manager.
                adHandler.runWhenReady(1, new MenuSetupTask(adHandler, "Rewarded_Android", reward, 2), null);
            }
        }
    }

    /**
     * Shows the lock icon only for locked slots. Ball slots flagged true in ballEnabled get a
     * black tint at 0.4 alpha; all other slots, including every machine slot, get a white tint at
     * 0.5.
     */
    public final void updateSlotLock(int index, boolean enabled, boolean isMachine) {
        ViewGroup slot = isMachine ? machineSlots.get(index) : ballSlots.get(index);
        ImageView lockIcon = (ImageView) slot.findViewById(R.id.imageLockerLarge);
        ViewUtils.setVisibleIf(lockIcon, !enabled);
        boolean darken = isMachine ? false : ballEnabled[index];
        if (darken) {
            lockIcon.setColorFilter(lockIcon.getContext().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            lockIcon.setAlpha(0.4f);
        } else {
            lockIcon.setColorFilter(lockIcon.getContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            lockIcon.setAlpha(0.5f);
        }
    }

    public final void unlockItem(int index, View detailView, boolean isMachine) {
        if (isMachine) {
            Prefs.setBoolean("BallMachineIsEnabled" + index, true);
            // BallMachineGunsCount defaults to 1 and is one more than the checked machine slot:
            // with count 1, slot 0 is unchecked, and unlocking slot 2 checks slot 2 and stores 3.
            int count = Prefs.getInt(1, "BallMachineGunsCount");
            setSlotChecked(count - 1, false, false);
            setSlotChecked(index, true, false);
            Prefs.setInt(index + 1, "BallMachineGunsCount");
            // createBallMachine runs after the count is written, so any read of it there sees the
            // new value.
            game.levelController.createBallMachine();
        } else {
            Prefs.setBoolean("BallIsEnabled" + index, true);
            selectBall(index);
        }
        // The detail panel is hidden and the lock icon cleared for both kinds of item.
        ViewUtils.setInvisible(detailView);
        updateSlotLock(index, true, isMachine);
    }
}
