/*
 * Fills one ball-machine menu item from the item view's measured width and height: it draws a
 * board image, places a large ball, a blue triangle and three small balls for each slot pair, then
 * sets the star cost, checked state, lock and ad visibility. Item index i draws i + 1 machines,
 * and its cost is unlockThresholds[i % 3]. A MachineItemTask is installed as the click action with
 * that same cost.
 */
package app.board;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class MenuItemSetupTask implements Action {
    public final BallMenu host;
    public final ViewGroup item;
    public final int index;

    public MenuItemSetupTask(BallMenu host, ViewGroup item, int index) {
        this.host = host;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void run() {
        BallMenu hostLocal = host;
        ViewGroup viewGroup = item;
        int i = index;

        ImageView threeBalls = (ImageView) viewGroup.findViewById(R.id.imageMenuItem);
        ViewUtils.setInvisible(threeBalls);

        int slotCount = i + 1;
        int total = hostLocal.machineSlots.size();

        float vw = ViewUtils.getViewWidth(viewGroup);
        float size = ViewUtils.getViewHeight(viewGroup) * 0.9f;
        float topOffset = ViewUtils.getViewHeight(viewGroup) * 0.1f;

        // Board height is size minus 17% of size and the top offset; an item 100 high gives size
        // 90 and offset 10, so 90 - (15.3 + 10) = 64.7.
        float boardHeight = size - (0.17f * size + topOffset); // board height

        // Item size is the smaller of width / (machine slot count + 10) and board height / 9;
        // width 900 with 2 slots gives 75, board height 540 gives 60, so 60 is used.
        float maxItemSize = vw / (total + 10);
        float maxByHeight = boardHeight / 9.0f;
        float itemSize;
        if (maxItemSize > maxByHeight) {
            itemSize = maxByHeight;
        } else {
            itemSize = maxItemSize;
        }

        float ballSize = 0.4f * itemSize;
        ImageView board = ViewUtils.createImageView(viewGroup);
        ViewUtils.setImageResource(board, R.drawable.menu_board);
        ViewUtils.layoutCentered(board, vw * 0.5f, 0.47f * boardHeight + topOffset, vw * 0.9f, boardHeight * 0.94f);

        // The result is read as a flat list of left and right edges, two values per machine, by
        // the loop below.
        ArrayList<Float> slots = BoardLayout.computeSlots(vw, itemSize, ballSize, slotCount, 0);
        float baseY = topOffset * 0.9f;

        for (int idx = 0; idx < slots.size(); idx += 2) {
            float left = slots.get(idx);
            float right = slots.get(idx + 1);
            float centerX = 0.5f * (left + right);
            float diameter = right - left;
            float baseStart = baseY + boardHeight;

            // Heights are measured up from the board bottom in diameters: the large ball sits 1.5
            // up, the small balls at about 5.78, 6.78 and 7.78, each one diameter apart.
            float lastY = baseStart - 1.5f * diameter;
            float rowY = baseStart - 1.05f * diameter * 5.5f;
            float colY = rowY - diameter;
            float bottomY = colY - diameter;

            // The triangle runs from the large ball up to 5.4 diameters above the bottom, just
            // under the lowest small ball.
            ImageView dripArrow = ViewUtils.createTriangle(viewGroup, 0.8f * diameter, centerX, lastY, centerX, baseStart - 1.2f * diameter * 4.5f);
            ViewUtils.applyBlueTint(dripArrow);

            BallMenu.spawnBall(viewGroup, centerX, lastY, diameter);
            float smallDiameter = 0.6f * diameter;
            BallMenu.spawnBall(viewGroup, centerX, rowY, smallDiameter);
            BallMenu.spawnBall(viewGroup, centerX, colY, smallDiameter);
            BallMenu.spawnBall(viewGroup, centerX, bottomY, smallDiameter);
        }

        TextView textStars = (TextView) viewGroup.findViewById(R.id.textStars);
        int[] thresholds = BallMenu.unlockThresholds;
        // Costs cycle through the first three thresholds, so indices 0 and 3 share a cost.
        int thresholdIndex = i % 3;
        textStars.setText("" + thresholds[thresholdIndex]);

        // The item is checked only when its index equals the stored selection minus one.
        hostLocal.setSlotChecked(i, Prefs.getInt(1, "BallMachineGunsCount") - 1 == i, false);

        boolean enabled = BallMenu.isBallMachineEnabled(i);
        ViewUtils.setVisibleIf(viewGroup.findViewById(R.id.layoutMenuItemInfo), !enabled);
        hostLocal.updateSlotLock(i, enabled, true);

        int cost = thresholds[thresholdIndex];
        int stars = Prefs.getStars();
        boolean needMoreStars = cost > stars;

        // The ad layout shows only when the cost is above the star balance; an equal balance hides
        // it.
        ViewUtils.setVisibleIf(viewGroup.findViewById(R.id.layoutMenuItemAd), needMoreStars);
        // The cost is passed on to showUnlockPrompt.
        ViewUtils.setOnClickAction(viewGroup, new MachineItemTask(hostLocal, i, cost, viewGroup));
    }
}
