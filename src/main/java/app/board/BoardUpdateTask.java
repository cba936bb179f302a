/*
 * Updates the shelf board in mode 0, and in any other mode spawns a ball ring at the fixed point
 * (600, 1000). Mode 0 first moves each cell's bounds with its view, then walks the pending ids in
 * board.removedIds. Moved stars become star pickups, moved candies become ball rings, and the rest
 * are tallied into the cell holding their center. Each cell then gets lazily created overlay
 * views, a count label, a fill bar and a countdown; when the countdown expires on an unfinished
 * cell, its items are cleared and the shelf is refilled. Once every cell is complete, the board
 * locks and SceneTask shows the win screen after a 2000 delay.
 */
package app.board;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import animation.Action;
import animation.CountdownTimer;
import animation.Vector2;
import animation.ViewUtils;

import app.resources.ResourcesCompat;
import app.tasks.UiActionTask;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

import physics.BodyEntry;

public final class BoardUpdateTask implements Action {

    /**
     * Selects the branch in run: 0 for the board update, anything else for the ring spawn.
     */
    public final int n;
    public final GameBoard board;

    public BoardUpdateTask(GameBoard board, int n) {
        this.n = n;
        this.board = board;
    }

    @Override
    public final void run() {
        switch (n) {
            case 0: {
                // Once locked, which happens below when every cell is complete, runs in mode 0 do
                // nothing.
                if (board.locked) {
                    return;
                }
                ArrayList<BoardCell> cells = board.shelves.cells;
                for (BoardCell cell : cells) {
                    // Counts are rebuilt from zero on every run.
                    cell.slotCount = 0;
                    float x = cell.view.getX();
                    float y = cell.view.getY();
                    // Shifts the cached bounds by how far the view moved since the last run: a
                    // view that went from x 100 to 110 moves the bounds 10 to the right.
                    cell.bounds.offset((x - cell.originX), (y - cell.originY));
                    cell.originX = x;
                    cell.originY = y;
                }
                // Visits each entry present at the start exactly once. Removing at position leaves
                // the index in place so the next entry slides into it, while kept entries advance
                // it. With [a, b, c] and a removed, b is read next at position 0.
                int remaining = board.removedIds.size();
                int position = 0;
                while (remaining-- > 0) {
                    int id = board.removedIds.get(position);
                    BodyEntry item = board.world.getBody(id);
                    // Ids with no body left are dropped from the pending list.
                    if (item == null) {
                        board.removedIds.remove(position);
                    } else if (GameBoard.isMoved(item) && item.type.equals("star")) {
                        board.game.spawnStar(ViewUtils.computeCenterPoint(item.view));
                        board.removedIds.remove(position);
                        item.setRemoved(true);
                    } else if (!GameBoard.isMoved(item) || !item.type.equals("candy")) {
                        position++;
                        float centerX = ViewUtils.getCenterX(item.view);
                        float centerY = ViewUtils.getCenterY(item.view);
                        // count the item in the first cell that holds its center
                        for (BoardCell cell : cells) {
                            if (cell.containsPoint(centerX, centerY, 0.0f)) {
                                ++cell.slotCount;
                                break;
                            }
                        }
                    } else {
                        Vector2 center = ViewUtils.getCenterPoint(item.view);
                        board.spawnBallRing(center.posX, center.posY);
                        board.removedIds.remove(position);
                        item.setRemoved(true);
                    }
                }
                // Overlay views are created once per cell, on the first run where countLabel is
                // still null.
                for (BoardCell cell : cells) {
                    if (cell.countLabel == null) {
                        ViewGroup parent = cell.parentView;
                        TextView label = new TextView(parent.getContext());
                        ViewUtils.addViewWithId(parent, label);
                        cell.countLabel = label;
                        cell.topIcon = ViewUtils.createImageView(cell.parentView);
                        cell.bottomIcon = ViewUtils.createImageView(cell.parentView);
                        // The progress bar is a square six view heights wide, centered on the cell
                        // bounds, with a range of 0 to 100.
                        ProgressBar bar = new ProgressBar((Activity) cell.parentView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                        ViewUtils.addViewWithId(cell.parentView, bar);
                        cell.progressBar = bar;
                        bar.setIndeterminate(false);
                        cell.progressBar.setProgressDrawable(ResourcesCompat.ContextApi21.getDrawableById((Activity) cell.parentView.getContext(), R.drawable.circular_progress_bar));
                        cell.progressBar.setMin(0);
                        cell.progressBar.setMax(100);
                        ViewUtils.setBounds(cell.progressBar, (cell.bounds.centerX() - ViewUtils.getViewHeight(cell.view) * 3.0f), (cell.bounds.centerY() - ViewUtils.getViewHeight(cell.view) * 3.0f), (ViewUtils.getViewHeight(cell.view) * 6.0f), (ViewUtils.getViewHeight(cell.view) * 6.0f));
                        ViewUtils.setImageResource(cell.bottomIcon, R.drawable.checkmark02);
                        cell.bottomIcon.setColorFilter(cell.bottomIcon.getContext().getColor(R.color.yellow_strong), PorterDuff.Mode.SRC_ATOP);
                        ViewUtils.setInvisible(cell.countLabel);
                        ViewUtils.setInvisible(cell.bottomIcon);
                        ViewUtils.setInvisible(cell.progressBar);
                        float markerTop = cell.view.getY() + ViewUtils.getViewHeight(cell.view) + 20.0f;
                        // One marker per required hit sits 20 below the cell view. computeSlots
                        // returns start and end offsets in pairs, so marker i spans list[2i] to
                        // list[2i+1] from bounds.left.
                        ArrayList<Float> list = BoardLayout.computeSlots(cell.bounds.width(), 50.0f, 10.0f, cell.requiredHits, 0);
                        for (int i = 0; i < cell.requiredHits; ++i) {
                            ImageView marker = ViewUtils.createImageView(cell.parentView);
                            float start = list.get(i * 2);
                            float width = list.get(i * 2 + 1) - start;
                            ViewUtils.setBounds(marker, cell.bounds.left + start, markerTop, width, 20.0f);
                            ViewUtils.setImageResource(marker, R.drawable.shape_frame4);
                            cell.extraImages.add(marker);
                        }
                    }
                    // Label and icons are repositioned on every run because the cell view can
                    // move.
                    ViewUtils.setBounds(cell.countLabel, cell.view.getX(), cell.view.getY() + ViewUtils.getViewHeight(cell.view) * 2, ViewUtils.getViewWidth(cell.view), ViewUtils.getViewHeight(cell.view) * 5);
                    cell.countLabel.setText("" + cell.slotCount);
                    cell.countLabel.setGravity(Gravity.CENTER);
                    cell.countLabel.setTextSize(20.0f);
                    cell.countLabel.setTextColor(cell.countLabel.getContext().getColor(R.color.white));
                    // Fill is counted items over cell.index, clamped between 1 and the full width:
                    // 3 items with index 6 on a 200-wide cell give a 100-wide bar.
                    float fill = (float) cell.slotCount / cell.index;
                    float barWidth = ViewUtils.clamp(cell.bounds.width() * fill, 1.0f, cell.bounds.width());
                    // Once the check mark shows, the bar collapses to its 1-wide minimum.
                    if (ViewUtils.isVisible(cell.bottomIcon)) {
                        barWidth = 1.0f;
                    }
                    if (cell.topIcon != null) {
                        // The bar is anchored to the right edge, so its x moves right as it
                        // shrinks; it covers the middle 40% of the view's height.
                        ViewUtils.setBounds(cell.topIcon, cell.view.getX() + (cell.bounds.width() - barWidth), cell.view.getY() + ViewUtils.getViewHeight(cell.view) * 0.3f, barWidth, ViewUtils.getViewHeight(cell.view) * 0.4f);
                        ViewUtils.setBackgroundColorRes(cell.topIcon, R.color.blue_strong);
                    }
                    ViewUtils.setBounds(cell.bottomIcon, cell.view.getX(), cell.view.getY() - ViewUtils.getViewHeight(cell.view) * 8.0f, ViewUtils.getViewWidth(cell.view), ViewUtils.getViewHeight(cell.view) * 6.0f);
                    // A countdown starts only when fewer than 5 items are counted, the cell is
                    // unfinished and no countdown exists; it stays set until the refill below
                    // clears it.
                    if (cell.slotCount < 5 && !cell.isComplete() && cell.completion == null) {
                        cell.completion = new CountdownTimer(20L);
                        ViewUtils.setVisible(cell.progressBar);
                    }
                    CountdownTimer timer = cell.completion;
                    // Applies once hitCount exceeds requiredHits, and the bar is hidden as well.
                    if (timer != null && cell.hitCount > cell.requiredHits) {
                        // expire the countdown right away
                        timer.duration = 0L;
                        timer.end = timer.start = System.currentTimeMillis();
                        ViewUtils.setInvisible(cell.progressBar);
                    }
                    // Completed cells show the check mark, reset and hide the bar, hide the fill,
                    // and draw the last marker filled.
                    if (cell.isComplete()) {
                        ViewUtils.setVisible(cell.bottomIcon);
                        cell.progressBar.setProgress(0);
                        ViewUtils.setInvisible(cell.progressBar);
                        ViewUtils.setInvisible(cell.topIcon);
                        ViewUtils.setImageResource(cell.extraImages.get(cell.extraImages.size() - 1), R.drawable.shape_frame5);
                    }
                    if (cell.completion != null && !cell.completion.isExpired()) {
                        CountdownTimer running = cell.completion;
                        // Progress is elapsed time over duration as a percentage: 10 elapsed of 20
                        // gives 50.
                        cell.progressBar.setProgress((int) ((running.isExpired() ? 1.0f
                                : (float) (System.currentTimeMillis() - running.start) / running.duration) * 100.0f));
                    }
                    // An expired countdown on an unfinished cell triggers the refill. First,
                    // pending items inside the cell are removed, tested with 50 where the tally
                    // above passes 0.
                    if ((cell.completion != null && cell.completion.isExpired()) && !cell.isComplete()) {
                        int pendingCount = board.removedIds.size();
                        int slot = 0;
                        while (pendingCount-- > 0) {
                            int pendingId = board.removedIds.get(slot);
                            BodyEntry pending = board.world.getBody(pendingId);
                            if (pending == null) {
                                board.removedIds.remove(slot);
                            } else if (cell.containsPoint(ViewUtils.getCenterX(pending.view), ViewUtils.getCenterY(pending.view), 50.0f)) {
                                pending.setRemoved(true);
                                board.removedIds.remove(slot);
                            } else {
                                ++slot;
                            }
                        }
                        BoardLayout.ShelfSpec shelf = cell.spec;
                        float scale = board.scale;
                        // buildShelf returns the new cell view id followed by item ids. set puts
                        // the existing cell view's id into slot 0 and returns the new one, which
                        // is then removed from the layout so the cell keeps its current view.
                        ArrayList<Integer> newIds = board.buildShelf(shelf, 80.0f * scale, scale * 100.0f);
                        int oldId = newIds.set(0, cell.view.getId());
                        board.boardLayout.removeView(board.findView(oldId));
                        // Drops the cell view id so only the new item ids join the pending list.
                        newIds.remove(0);
                        board.removedIds.addAll(newIds);
                        for (Integer newId : newIds) {
                            BodyEntry newItem = board.world.getBody(newId);
                            String tag = newItem.tag;
                            // Each new item is set to matchesStatic at once, and after a 1000
                            // delay a mode-5 UiActionTask runs with the tag captured before that
                            // state change.
                            newItem.setState("matchesStatic");
                            ViewUtils.runDelayed(1000, new UiActionTask(newItem, 5, tag));
                        }
                        // A refill fills the marker at hitCount - 1 and flashes a yellow overlay
                        // that fades from 0.2 alpha to 0 and is handed to a mode-6 task after
                        // 1000. It then resets the bar and clears the countdown so a new one can
                        // start on a later run.
                        if (!cell.isComplete()) {
                            ViewUtils.setImageResource(cell.extraImages.get(cell.hitCount - 1), R.drawable.shape_frame5);
                            View flash = ViewUtils.createImageView(cell.parentView);
                            RectF bounds = cell.bounds;
                            ViewUtils.setBounds(flash, bounds.left, bounds.top, bounds.width(), cell.bounds.height());
                            flash.setAlpha(0.2f);
                            ViewUtils.setBackgroundColorRes(flash, R.color.yellow_strong);
                            ViewUtils.animateFloatProperty(flash, "alpha", 0.0f);
                            ViewUtils.runDelayed(1000, new UiActionTask(cell, 6, flash));
                            cell.progressBar.setProgress(0);
                            ViewUtils.setInvisible(cell.progressBar);
                            cell.completion = null;
                            // hitCount stops growing at requiredHits + 1.
                            if (cell.hitCount <= cell.requiredHits) {
                                ++cell.hitCount;
                            }
                        }
                    }
                }
                // Stays false when there are no cells, so an empty board never counts as won.
                boolean allComplete = false;
                if (board.shelves != null && (board.shelves.cells.size() != 0)) {
                    allComplete = true;
                    for (BoardCell cell : board.shelves.cells) {
                        if (!cell.isComplete()) {
                            allComplete = false;
                            break;
                        }
                    }
                }
                if (allComplete) {
                    board.locked = true;
                    // On a win every shooter ball is set active, and SceneTask mode 1, its
                    // win-screen branch, is queued after a 2000 delay.
                    for (ShotBall ball : board.shooter.balls) {
                        ball.active = true;
                    }
                    ViewUtils.runDelayed(2000, new SceneTask(board, 1));
                }
                return;
            }
            default:
                // Spawns a ring at a fixed board point; SceneTask queues this mode when the
                // picture scene starts.
                board.spawnBallRing(600, 1000);
                return;
        }
    }
}
