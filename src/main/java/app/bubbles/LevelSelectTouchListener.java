/*
 * Turns a tap on the level map into a level choice. ACTION_DOWN stores the press point on the
 * LevelMap. An ACTION_UP less than 200 from that point on both axes is then hit-tested against the
 * bubble squares of the current page. The hit bubble's index and the icon's integer tag give a
 * level number, which is rejected when it is above the stored MaxLevelSeen; the result, or -1,
 * goes to lastLevel. For a valid level, the adapter is emptied, the levels layout hidden, the map
 * released and its onSelected action run.
 */
package app.bubbles;

import app.board.Prefs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import animation.RecyclerAdapter;
import animation.Vector2;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.R;

public final class LevelSelectTouchListener implements View.OnTouchListener {
    public final LevelMap levelScreen;
    public final ImageView levelIcon;

    public LevelSelectTouchListener(LevelMap levelScreen, ImageView levelIcon) {
        this.levelScreen = levelScreen;
        this.levelIcon = levelIcon;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        LevelMap levelMap = this.levelScreen;
        ImageView icon = this.levelIcon;

        // getAction is compared raw, so only ACTION_DOWN and ACTION_UP are handled and every other
        // action returns false.
        int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                levelMap.releaseX = event.getX();
                float y = event.getY();
                levelMap.releaseY = y;
                float downX = levelMap.pressX;
                float downY = levelMap.pressY;

                float moveX = Math.abs(downX - levelMap.releaseX);
                float moveY = Math.abs(downY - y);
                // Only a release close to the press point counts as a tap
                if (moveX < 200.0f && moveY < 200.0f) {
                    float x = levelMap.releaseX;
                    y = levelMap.releaseY;
                    // The icon's tag must be an Integer; it is the base for the level numbers of
                    // the current page.
                    int tag = (Integer) icon.getTag();
                    int i = 0;
                    boolean locked = false;
                    int level;
                    while (true) {
                        // Squares are tested in list order, and the first hit decides.
                        if (i < levelMap.pageBubblePositions.size()) {
                            Vector2 position = levelMap.pageBubblePositions.get(i);
                            float size = levelMap.bubbleSize;
                            // Each position is the top-left corner of a bubbleSize square, and
                            // points on its edges count as hits.
                            boolean hit = position.posX <= x && x <= position.posX + size
                                    && position.posY <= y && y <= position.posY + size;
                            if (!hit) {
                                i++;
                                continue;
                            }
                            // Index 0 maps to the highest number: a tag of 10 gives level 19 at
                            // index 0 and level 10 at index 9. A level equal to MaxLevelSeen is
                            // still allowed.
                            level = tag + 9 - i;
                            if (level > Prefs.getInt(1, "MaxLevelSeen")) {
                                locked = true;
                            }
                            if (!locked) {
                                break;
                            }
                        }
                        // No bubble hit, or the level has not been reached yet
                        level = -1;
                        break;
                    }
                    // lastLevel is stored even when it is -1.
                    levelMap.lastLevel = level;

                    // performClick runs for every short tap, whether it hit a bubble or not.
                    view.performClick();
                    try {
                        // A miss or a locked level consumes the event and leaves the map open.
                        if (levelMap.lastLevel == -1)
                            return true;
                        RecyclerAdapter adapter = levelMap.levelAdapter;
                        // The adapter's items and the RecyclerView's views are cleared, the levels
                        // layout hidden and the map released, all before onSelected runs.
                        adapter.items.clear();
                        adapter.recyclerView.removeAllViews();
                        View findViewById = levelMap.activity.findViewById(R.id.layoutLevelsUI);
                        ViewUtils.setGone(findViewById);
                        levelMap.release();
                        levelMap.onSelected.run();
                        return true;
                    } catch (Exception ex) {
                        // Failures are logged and the event still counts as consumed.
                        ViewUtils.logException(ex);
                        return true;
                    }
                }
            } else
                return false;
        } else {
            levelMap.pressX = event.getX();
            levelMap.pressY = event.getY();
            return true;
        }
        // Reached when the finger moved 200 or more on either axis; the event is not consumed.
        return false;
    }
}
