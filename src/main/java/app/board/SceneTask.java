/*
 * Sets up a level scene in mode 0 and shows the win screen in any other mode. For the shelf scene,
 * mode 0 places a bullet-flagged green ball near the bottom center and resets the board. It then
 * loads a shelf description: the saved RecentLevelData when it was stored for the current level,
 * otherwise a fixed entry for levels below 11 or a randomly generated one, which is saved for
 * reuse. The description is parsed into rows, turned into ShelfSpec rectangles and built into
 * BoardCells, whose items go onto board.removedIds for BoardUpdateTask to tally. For the picture
 * scene, mode 0 explodes two images, queues a ring spawn and installs a contact listener.
 */
package app.board;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import animation.Action;
import animation.GestureHandler;
import animation.SignatureParser;
import animation.ViewUtils;

import app.bubbles.LevelScene;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

import org.jbox2d.dynamics.Body;

import java.util.ArrayList;

public final class SceneTask implements Action {

    public final int n;
    public final GameBoard board;

    public SceneTask(GameBoard board, int n) {
        this.n = n;
        this.board = board;
    }

    @Override
    public final void run() {
        switch (n) {
            case 0: {
                // Each scene branch runs only when its layout is visible; both run in one call if
                // both layouts are visible.
                if (ViewUtils.isVisible(this.board.findView(R.id.layoutScene01))) {
                    ViewUtils.setVisible(this.board.findView(R.id.imageBallGreen));
                    // The world is attached to the scene layout only when it has no boardLeft body
                    // yet.
                    if (this.board.world.getBody(R.id.boardLeft) == null) {
                        this.board.world.attachTo((ViewGroup) this.board.findView(R.id.layoutScene01));
                    }
                    this.board.selectedBody = this.board.spawnGreenBall((this.board.boardWidth / 2.0f), (this.board.boardHeight * 0.95f));
                    // Marks the green ball as a bullet, which in JBox2D turns on continuous
                    // collision checks for that body.
                    this.board.selectedBody.body.m_flags |= Body.e_bulletFlag;
                    this.board.clearBoard();
                    // shotCount is rebuilt below from the shelves being built.
                    this.board.shotCount = 0;
                    BoardLayout layout = this.board.shelves;
                    float boardWidth = this.board.boardWidth;
                    float areaHeight = this.board.boardHeight * 0.7f;
                    String recentData = Prefs.prefs().getString("RecentLevelData");
                    int length = recentData.length();
                    if (length == 0) {
                        recentData = "";
                    }
                    String levelNumberText = Prefs.prefs().getString("RecentLevelData-LevelNumber");
                    int levelNumberOfRecentLevelData = levelNumberText.length() == 0 ? 0 : Integer.parseInt(levelNumberText);
                    // Saved data is reused only when it was stored for the current level number; a
                    // missing level number reads as 0.
                    if (recentData.length() <= 0 || levelNumberOfRecentLevelData != Prefs.getLevelNumber()) {
                        recentData = "";
                    }
                    ArrayList<Object> rows;
                    if (recentData.length() > 0) {
                        rows = new SignatureParser().parse(recentData);
                    } else {
                        int levelNumber = Prefs.getLevelNumber();
                        String[] fixedLevels = Prefs.levels;
                        String shelfData;
                        // Levels 0 to 10 use the fixed descriptions in Prefs.levels, indexed by
                        // level number.
                        if (levelNumber < 11) {
                            shelfData = fixedLevels[Prefs.getLevelNumber()];
                        } else {
                            // Random levels build randomIntRange(2, 4) groups. Each group is a
                            // parenthesised row of seven fields: height percent, cell count, width
                            // percent, type, max rows, ball chance and alignment flag, matching
                            // the indices read below.
                            int groupCount = ViewUtils.randomIntRange(2, 4);
                            StringBuilder shelfs = new StringBuilder();
                            int groupNumber = 0;
                            while (groupNumber < groupCount) {
                                int shelfHeight = ViewUtils.randomIntRange(25, 45);
                                int shelfPadding = ViewUtils.randomIntRange(15, 90);
                                // Cell count is 100 / width percent, less 1 when randomBoolean is
                                // true, and never below 1: width 40 gives 2 or 1, and width 90
                                // gives 1, or 0 raised to 1.
                                int randomBalls = 100 / shelfPadding - (ViewUtils.randomBoolean() ? 1 : 0);
                                if (randomBalls == 0) {
                                    randomBalls = 1;
                                }
                                int rowCount = ViewUtils.randomIntRange(2, 4);
                                int chance = ViewUtils.randomIntRange(40, 100);
                                // Alignment is set when the roll is at most 20, and forced off
                                // when width or height is under 30.
                                int aligned = ViewUtils.randomIntRange(1, 100) <= 20 ? 1 : 0;
                                if (shelfPadding < 30 || shelfHeight < 30) {
                                    aligned = 0;
                                }
                                // Groups are separated by ';', the same separator used inside each
                                // group.
                                if (groupNumber > 0) {
                                    shelfs.append(";");
                                }
                                shelfs.append("(");
                                shelfs.append(shelfHeight);
                                shelfs.append(";");
                                shelfs.append(randomBalls);
                                shelfs.append(";");
                                shelfs.append(shelfPadding);
                                shelfs.append(";");
                                shelfs.append("matches");
                                shelfs.append(";");
                                shelfs.append(rowCount);
                                shelfs.append(";");
                                shelfs.append(chance);
                                shelfs.append(";");
                                shelfs.append(aligned);
                                shelfs.append(")");

                                ++groupNumber;
                            }
                            shelfData = shelfs.toString();
                        }
                        // The description is saved with its level number so the same layout
                        // returns on the next setup of this level.
                        Prefs.prefs().putString("RecentLevelData", shelfData);
                        Prefs.setInt(Prefs.getLevelNumber(), "RecentLevelData-LevelNumber");
                        rows = new SignatureParser().parse(shelfData);
                    }
                    // gap between shelf rows, taken from the truncated area height
                    float scaledBaseHeight = (int) areaHeight * 0.07f;
                    float rowBottom = 0.0f;
                    for (int idx = 0; idx < rows.size(); idx++) {
                        ArrayList row = (ArrayList) rows.get(idx);
                        int heightPercent = BoardLayout.parseIntAt(0, row);
                        // Rows stack from the top with a gap above each. With area 1000, gap 70
                        // and height 30, the row spans 70 to 300, a height of max(70, 300 - 70) =
                        // 230; the next row starts 70 below that.
                        float rowHeight = Math.max(scaledBaseHeight, heightPercent * areaHeight / 100.0f - scaledBaseHeight);
                        float rowTop = rowBottom + scaledBaseHeight;
                        rowBottom = rowTop + rowHeight;
                        // A row ending more than 1 below the area stops the layout, so it and all
                        // later rows are dropped.
                        if (rowBottom > areaHeight + 1.0f) {
                            break;
                        } else if (row.size() >= 2) {
                            int cellCount = BoardLayout.parseIntAt(1, row);
                            // Slots use 20% of board width as padding, and width percent less 20,
                            // but at least 20, as cell width: on a 1000-wide board, width 40 and
                            // width 30 both give 200.
                            float scaledPadding = 20.0f * boardWidth / 100.0f;
                            float scaledWidth = Math.max(20.0f, BoardLayout.parseIntAt(2, row) - 20.0f) * boardWidth / 100.0f;
                            ArrayList slots = BoardLayout.computeSlots(boardWidth, scaledWidth, scaledPadding, cellCount, 1);
                            String type = (String) row.get(3);
                            int maxRows = BoardLayout.parseIntAt(4, row);
                            int ballChance = BoardLayout.parseIntAt(5, row);
                            // Only a field value of 1 means aligned, and it sets both the left and
                            // right flags.
                            boolean aligned = true;
                            if (BoardLayout.parseIntAt(6, row) != 1) {
                                aligned = false;
                            }
                            // computeSlots returns left and right edges in pairs, so each pair
                            // becomes one spec spanning the row's top and bottom.
                            for (int slotIdx = 0; slotIdx < slots.size(); slotIdx += 2) {
                                float left = (Float) slots.get(slotIdx);
                                float right = (Float) slots.get(1 + slotIdx);
                                BoardLayout.ShelfSpec spec = new BoardLayout.ShelfSpec();
                                spec.bounds = new RectF(left, rowTop, right, rowBottom);
                                spec.type = type;
                                spec.maxRows = maxRows;
                                spec.ballChance = ballChance;
                                spec.leftAligned = aligned;
                                spec.rightAligned = aligned;
                                layout.specs.add(spec);
                            }
                        }
                    }
                    for (int i = 0; i < this.board.shelves.specs.size(); i++) {
                        BoardLayout.ShelfSpec spec = board.shelves.specs.get(i);
                        float cellWidth = this.board.scale * 80.0f;
                        float cellHeight = this.board.scale * 100.0f;
                        ArrayList cellViewIds = this.board.buildShelf(spec, cellWidth, cellHeight);
                        // Each item counts maxRows shots: a spec with maxRows 3 and five items
                        // adds 15.
                        this.board.shotCount += spec.maxRows * (cellViewIds.size() - 1);
                        BoardLayout shelves = this.board.shelves;
                        // The first id is the cell view, wrapped in a BoardCell with the item
                        // count; the remaining ids go onto removedIds for BoardUpdateTask to
                        // tally.
                        int cellViewId = (Integer) cellViewIds.get(0);
                        int size = cellViewIds.size() - 1;
                        View cellView = this.board.findView(cellViewId);
                        shelves.cells.add(new BoardCell(spec, cellView, size));
                        for (int j = 1; j < cellViewIds.size(); j++) {
                            int itemViewId = (Integer) cellViewIds.get(j);
                            this.board.removedIds.add(itemViewId);
                        }
                    }
                    this.board.createBallMachine();
                    // The gesture handler is created once and kept across later setups.
                    if (this.board.panelListener == null) {
                        this.board.panelListener = new GestureHandler(this.board.boardLayout, new BoardTouchListener(this.board));
                    }
                }
                if (ViewUtils.isVisible(this.board.findView(R.id.layoutScene02))) {
                    this.board.explodePicture((ImageView) this.board.findView(R.id.imageShape), true);
                    this.board.explodePicture((ImageView) this.board.findView(R.id.imageShape2), false);
                    // The ring spawn runs after a 500 delay through BoardUpdateTask's non-zero
                    // mode.
                    ViewUtils.runDelayed(500, new BoardUpdateTask(this.board, 1));
                    PictureCellListener listener = new PictureCellListener(this.board);
                    // Contacts in the physics world go to a PictureCellListener bound to this
                    // board.
                    this.board.world.world.setContactListener(listener);
                }
                return;
            }
            // Hides the timer, plays the win sound and shows the winning layout with beams and the
            // new-record image hidden. The follow-up LevelScene is posted to the decor view, not
            // run inline.
            default: {
                ActivityGame game = this.board.game;
                // WinInfo carries only the game here; its score fields stay at their defaults when
                // handed to LevelScene.
                WinInfo winInfo = new WinInfo();
                winInfo.game = game;
                game.timerText.dirty = false;
                game.playSound(game.soundLevelWon, 1.0f);
                ViewGroup winningView = (ViewGroup) winInfo.game.findViewById(R.id.layoutWinning);
                ViewUtils.setVisible(winningView);
                ViewUtils.setInvisible(winningView.findViewById(R.id.layoutBeams));
                ViewUtils.setInvisible(winningView.findViewById(R.id.imageNewRecord));
                ViewUtils.postToDecorView(game, new LevelScene(winInfo, winningView, game, 2));
                return;
            }
        }
    }
}
