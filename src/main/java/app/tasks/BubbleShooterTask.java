/*
 * Runs one game step for the bubble shooter activity, and the mode passed to the constructor picks
 * the step. The steps are reloading or leaving the level map, saving edited settings, resolving a
 * shot, rotating the queued shooter bubbles, building a level board, and showing or hiding panels.
 * Steps chain through the activity's callback queue and scheduler: mode 2 queues mode 6, mode 6
 * hands a mode 7 task to the board's shift animation, and mode 4 enqueues mode 5 after scheduling
 * its pops. All modes read and change state held on the shared activity, its board and its
 * switcher.
 */
package app.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import animation.Action;
import animation.SafeRunnable;
import animation.CallbackQueue;
import animation.IntHolder;
import animation.RandomSource;
import animation.SettingsStore;
import animation.SoundManager;
import animation.ViewUtils;
import app.board.Prefs;
import app.bubbles.BoardRefreshTask;
import app.bubbles.RandomRockAction;
import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;
import app.bubbles.BubblePopEffect;
import app.bubbles.BubbleRule;
import app.bubbles.BubbleAction;
import app.bubbles.LevelScene;
import app.bubbles.LevelMap;
import app.bubbles.PlayDialogTask;
import app.bubbles.LevelTable;
import app.counters.CountingVisitor;
import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public final class BubbleShooterTask
        implements
        Action {

    /**
     * Selects the branch of run. Values 0 to 12 have their own case, and any other value takes the
     * default branch.
     */
    public final int mode;

    /**
     * Activity whose views, board, switcher, scheduler and callback queue the branches read and
     * change.
     */
    public final ActivityBubbleShooter shooter;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ActivityBubbleShooter shooter = this.shooter;

                final LevelMap levelSelectMap = shooter.levelSelectMap;

                // The default mode creates levelSelectMap; if it was never created, the app shuts down
                // instead of reloading.
                if (null != levelSelectMap) {
                    levelSelectMap.reload();
                } else {
                    shooter.finishAffinity();
                    System.exit(0x00);
                }

                break;
            }
            case 1: {
                final ActivityBubbleShooter shooter = this.shooter;

                final EditText editText;
                final String settingsCode;

                // The whole editor text is parsed as one JSON object and becomes the new settings
                // cache.
                editText = shooter.findViewById(R.id.editTextSettings);
                settingsCode = editText.getText().toString();

                try {
                    final SettingsStore store = Prefs.store;
                    // With no store the text is dropped, but the editor is still hidden and the
                    // state reset below.
                    if (null != store) {
                        synchronized (store) {
                            // JSONObject throws on malformed text before the assignment, so bad
                            // input leaves store.settingsCache and the file unchanged. The error is
                            // only logged.
                            store.settingsCache = new JSONObject(settingsCode);
                            synchronized (store) {
                                final JSONObject snapshot = store.getSettings();
                                store.writeFile(store.fileName, snapshot);
                            }
                        }
                    }
                } catch (final Exception e) {
                    ViewUtils.logException(e);
                }

                // Hiding the editor, setting gameState to 1 and clearing effects happen whether or
                // not the save succeeded.
                ViewUtils.setGone(
                        shooter.findViewById(R.id.layoutSettingsEditor));

                shooter.gameState = 1;

                shooter.effects.clear(false);

                break;
            }
            case 2: {
                final ActivityBubbleShooter shooter = this.shooter;
                final CallbackQueue callbackQueue = shooter.callbackQueue;
                final Action action = new BubbleShooterTask(shooter, 6);
                // The level build in mode 6 is scheduled on the callback queue with delay -1, so
                // it does not run inside this call.
                callbackQueue.schedule(-1L, action);
                break;
            }
            case 3: {
                final ActivityBubbleShooter shooter = this.shooter;

                shooter.toggleSound();

                break;
            }
            case 4: {
                final ActivityBubbleShooter shooter = this.shooter;
                final BubbleBoard gameBoard = shooter.gameBoard;
                final CallbackQueue callbackQueue = shooter.callbackQueue;
                final ShooterSetupTask runnable = new ShooterSetupTask(shooter, 3);

                final SoundManager soundManager = gameBoard.activity.effects.sounds;
                if (soundManager.enabled) {
                    soundManager.soundPool.play(soundManager.silenceId, 1.0F, 1.0F, 1, 0, 1.0F);
                }

                final Bubble selectedBubble = gameBoard.selectedBubble;
                final ActivityBubbleShooter.BubbleSlot[] activeSlots =
                        gameBoard.activity.switcher.slots;
                // The last switcher slot holds the bubble being shot. Its info is copied onto the
                // board's selected bubble, which is where the cluster search below starts.
                selectedBubble.assignInfo(activeSlots[activeSlots.length - 1].bubble);

                final Bubble shotBubble = gameBoard.selectedBubble;
                ArrayList cluster;

                // The cluster always starts with the shot bubble and then grows through
                // collectConnected and floodCollect.
                if (null == shotBubble) {
                    cluster = new ArrayList<>();
                } else {
                    cluster = new ArrayList<>();
                    cluster.add(shotBubble);
                    final HashSet<Bubble> visited = new HashSet<>();
                    visited.add(shotBubble);
                    gameBoard.collectConnected(shotBubble, true, cluster, visited);
                    final HashSet clusterSet = new HashSet<>(cluster);
                    gameBoard.floodCollect(new ArrayList<>(cluster), cluster, clusterSet);
                }

                // A cluster of only the shot bubble, when that bubble has type 1, pops nothing.
                // The board is refreshed after a delay of 100, with the ShooterSetupTask mode 3 as
                // its callback.
                if (cluster.size() == 1 && gameBoard.selectedBubble.info.type == 1) {
                    final long timeInterval = 100L;
                    callbackQueue.schedule(timeInterval,
                            new BoardRefreshTask(gameBoard, callbackQueue, runnable, 0));
                } else {
                    // For each bubble returned by filterWild, four steps are queued in order: its
                    // scene step, its pop, a pause of 300 with no action, then the pops of its
                    // affected bubbles. Affected bubbles that are popped leave cluster so they are
                    // not popped again below. Wild ones are skipped and stay in cluster.
                    for (final Bubble connected
                            : (ArrayList<Bubble>) BubbleBoard.filterWild(cluster)) {
                        final ArrayList<Bubble> connectedBubbles =
                                gameBoard.collectAffected(connected, new HashSet<>());

                        callbackQueue.schedule(-1L,
                                new LevelScene(gameBoard, connected, connectedBubbles, 1));

                        final long duration = -1;
                        callbackQueue.schedule(duration,
                                new BubblePopEffect(gameBoard, connected, false, false));
                        callbackQueue.schedule(300, null);

                        for (final Bubble affected : connectedBubbles) {
                            if (affected.isWild()) {
                                continue;
                            }
                            callbackQueue.schedule(duration,
                                    new BubblePopEffect(gameBoard, affected, false, false));
                            cluster.remove(affected);
                        }
                    }

                    // The bubbles left in cluster pop with a rhythm. Index % 3 == 2 gets a delay
                    // of 25 and the rest get -1, and index % 6 == 0 marks an impact. For seven
                    // bubbles, indices 2 and 5 wait 25 and indices 0 and 6 are impacts.
                    if (0x00 < cluster.size()) {
                        final ArrayList remaining = new ArrayList<>(cluster);

                        for (int index = 0; index < remaining.size(); index++) {
                            final Bubble bubble = (Bubble) remaining.get(index);
                            final int duration = (0x02 == (index % 0x03)) ? 25 : -1;
                            final boolean impact = 0x00 == (index % 0x06);
                            callbackQueue.schedule(duration,
                                    new BubblePopEffect(gameBoard, bubble, false, impact));
                        }
                    }

                    // The closing scene step carries the ShooterSetupTask mode 3 callback and is
                    // queued after every pop of this shot.
                    callbackQueue.schedule(0L,
                            new LevelScene(gameBoard, callbackQueue, runnable, 0));
                }

                // The shot bubble's id is recorded before mode 5 shifts the slots, while the last
                // slot still holds it.
                final ActivityBubbleShooter.BubbleSlot[] slots = shooter.switcher.slots;
                shooter.levelBubbleIds.add(slots[slots.length - 1].bubble.id);

                shooter.scheduler.enqueue(new BubbleShooterTask(shooter, 5));
                break;
            }
            case 5: {
                final ActivityBubbleShooter shooter = this.shooter;
                final ActivityBubbleShooter.Switcher switcher = shooter.switcher;
                int index;
                ActivityBubbleShooter.BubbleSlot origin;
                ActivityBubbleShooter.BubbleSlot target;

                index = 0x00;

                // Swap animations start for each adjacent pair, from (0,1) up to the last pair,
                // before any slot contents move.
                while (index < (switcher.slots.length - 0x01)) {
                    origin = switcher.slots[index];
                    target = switcher.slots[index + 0x01];
                    switcher.animateSwap(origin, target, false, false, index);
                    ++index;
                }

                // Contents shift one slot toward the end, overwriting the last slot, which held
                // the bubble just shot. Slot 0 then takes switcher.nextBubble(), so slots [A, B,
                // C] become [next, A, B].
                index = switcher.slots.length - 0x01;

                while (0x00 < index) {
                    final ActivityBubbleShooter.BubbleSlot[] slots = switcher.slots;
                    slots[index].setBubble(slots[index - 0x01].bubble);
                    --index;
                }

                switcher.slots[0x00].setBubble(switcher.nextBubble());

                // The on-screen shot counter goes up by one per rotation. Mode 6 resets it to 0
                // and clears its text.
                ++shooter.moveCount;
                final TextView textView = shooter.findViewById(R.id.textShotsNumber);
                final String text = new StringBuilder("")
                        .append(shooter.moveCount).toString();
                textView.setText(text);

                break;
            }
            case 6: {
                final ActivityBubbleShooter shooter = this.shooter;

                // A ShooterSetupTask mode 5 is enqueued first. Then the shot counter and its text
                // are reset and the text is drawn in green.
                shooter.scheduler.enqueue(new ShooterSetupTask(shooter, 5));

                shooter.moveCount = 0x00;
                final TextView textView = shooter.findViewById(R.id.textShotsNumber);
                textView.setText("");
                textView.setTextColor(Color.GREEN);

                // Board size grows with the level. Columns = clamp((level - 5) / 5, 0, 7) + 13 and
                // rows = max(columns * 1.5, 20), truncated. Level 1 gives -4 / 5 = 0, so 13
                // columns and 20 rows. Level 27 gives 4, so 17 columns and 25 rows. Level 50 is
                // clamped to 20 columns and 30 rows.
                final int levelStep = Prefs.getLevel() - 0x05;

                int columns;
                int rows;

                columns = levelStep / 0x05;
                columns = Math.max(0x00, Math.min(columns, 0x07));
                columns += 0x0D;
                rows = columns;

                rows = (int) (rows * 1.50f);
                rows = Math.max(rows, 0x14);

                BubbleBoard bubbleBoard;

                bubbleBoard = shooter.gameBoard;
                // Each build starts from plain defaults: no special bubbles, power chance 4 and
                // five colours. This way no flags from the previous level carry over.
                bubbleBoard.hasPowerBubbles = false;
                bubbleBoard.hasBaseColor = false;
                bubbleBoard.hasRocks = false;
                bubbleBoard.hasFlyers = false;
                bubbleBoard.powerBubbleChance = 0x04;
                bubbleBoard.paletteSize = 0x05;

                // Only levels at or past the number of info screens get a theme from level % 5.
                // Theme 4 adds power bubbles, flyers and rocks. Theme 3 adds flyers and a base
                // colour with two colours, theme 2 a base colour with three, theme 1 power bubbles
                // at chance 6, and theme 0 a base colour with two. Level 13, for example, gets
                // theme 3.
                if (Prefs.getLevel() >= shooter.infoScreensLayout.getChildCount()) {
                    switch (Prefs.getLevel() % 0x05) {
                        case 0x04: {
                            bubbleBoard = shooter.gameBoard;
                            bubbleBoard.hasPowerBubbles = true;
                            bubbleBoard.hasFlyers = true;
                            bubbleBoard.hasRocks = true;
                            break;
                        }
                        case 0x03: {
                            bubbleBoard = shooter.gameBoard;
                            bubbleBoard.hasFlyers = true;
                            bubbleBoard.hasBaseColor = true;
                            bubbleBoard.paletteSize = 0x02;
                            break;
                        }
                        case 0x02: {
                            bubbleBoard = shooter.gameBoard;
                            bubbleBoard.hasBaseColor = true;
                            bubbleBoard.paletteSize = 0x03;
                            break;
                        }
                        case 0x01: {
                            bubbleBoard = shooter.gameBoard;
                            bubbleBoard.hasPowerBubbles = true;
                            bubbleBoard.powerBubbleChance = 0x06;
                            break;
                        }
                        case 0x00: {
                            bubbleBoard = shooter.gameBoard;
                            bubbleBoard.hasBaseColor = true;
                            bubbleBoard.paletteSize = 0x02;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

                // A base colour widens the board by a fifth after rows are fixed. 13 columns
                // become 15 (15.6 truncated), while rows stay as computed.
                if (shooter.gameBoard.hasBaseColor) {
                    columns = (int) (columns * 1.2f);
                }

                final ActivityBubbleShooter.Switcher switcher = shooter.switcher;

                // The switcher's queue of preset bubble ids is rebuilt for each level.
                switcher.queuedIds.clear();

                //Parse string into int array.
                String bubbleCode = "";
                int[] bubbles = ViewUtils
                        .parseIntArray(bubbleCode);

                for (final int bubble : bubbles) {
                    switcher.queuedIds.add(bubble);
                }

                final LevelTable levelTable = shooter.levelTable;

                final int level;
                final String[] levelData;

                level = Prefs.getLevel();

                // A level with an entry in the level table replaces the random board. Element 1
                // lists the queued bubble ids, and element 2 holds the layout code.
                levelData = ((HashMap) levelTable.levels).containsKey(level)
                        ? (String[]) ((HashMap) levelTable.levels).get(level)
                        : null;

                String code;

                if (null == levelData) {
                    code = null;
                } else {
                    bubbleCode = levelData[1];

                    switcher.queuedIds.clear();

                    //Parse string into int array.
                    bubbles = ViewUtils
                            .parseIntArray(bubbleCode);

                    for (final int bubble : bubbles) {
                        switcher.queuedIds.add(bubble);
                    }

                    code = levelData[2];
                }

                int[] cellKinds;

                if (null == code) {
                    cellKinds = null;
                } else {
                    String[] data;
                    String string;

                    // The layout code reads "columns,rows:kinds", the same prefix the debug branch
                    // at the end writes into levelCode. Its size replaces the computed columns and
                    // rows, including any base-colour widening.
                    data = code.split(":");

                    string = data[0];

                    columns = ViewUtils.parseIntArray(string)[0x00];
                    rows = ViewUtils.parseIntArray(string)[0x01];

                    string = data[0x01];

                    cellKinds = ViewUtils
                            .parseIntArray(string);
                }

                long seed;

                // Every random source used in the build is reseeded with the level number. A level
                // is therefore laid out the same way each time it is played, as long as the draws
                // happen in the same order.
                seed = Prefs.getLevel();

                ViewUtils.random = new Random(seed);

                RandomSource randomSource;

                randomSource = shooter.bubbleTypes.rng;
                seed = Prefs.getLevel();
                randomSource.random = new Random(seed);
                randomSource = shooter.gameBoard.rng;
                seed = Prefs.getLevel();
                randomSource.random = new Random(seed);
                randomSource = shooter.switcher.random;
                seed = Prefs.getLevel();
                randomSource.random = new Random(seed);

                final ActivityBubbleShooter.BubbleTypes bubbleTypes;
                final ActivityBubbleShooter.Bubble[] bubbleArray;
                int count;

                bubbleTypes = shooter.bubbleTypes;
                bubbleArray = bubbleTypes.flyerBubbles;
                count = bubbleArray.length;
                // The flyer bubble type comes from the first draw of the freshly seeded
                // bubbleTypes source.
                count = bubbleTypes.rng.nextIntBelow(count);
                bubbleTypes.randomFlyerBubble = bubbleArray[count];

                shooter.switcher.reset();

                shooter.scheduler.enqueue(new ShooterActionTask(shooter, 2));
                // After the switcher reset and the ShooterActionTask mode 2, the per-level id list
                // and the level code start empty.
                shooter.levelBubbleIds.clear();
                shooter.levelCode = "";

                final SoundManager soundManager = shooter.effects.sounds;
                soundManager.playDefault(ParticlePresets.introSoundId);

                final BubbleShooterTask runnable;

                bubbleBoard = shooter.gameBoard;
                runnable = new BubbleShooterTask(shooter, 0x07);

                bubbleBoard.columns = columns;
                bubbleBoard.rows = rows;
                // moveCount counts the cells created in the loop below. With 13 columns and 20
                // rows, 10 even rows of 13 and 10 odd rows of 12 give 250.
                bubbleBoard.moveCount = 0x00;

                // Cell geometry scales with the column count. Width 1040 and 13 columns give a
                // radius of 80, a rowHeight of 69.6 and a fallSpeed of 10.4.
                final float radius = (float) bubbleBoard.boardWidth / columns;
                bubbleBoard.bubbleRadius = radius;

                float rowSpacing;

                rowSpacing = radius * 0.870f;
                bubbleBoard.rowHeight = rowSpacing;
                bubbleBoard.fallSpeed = radius - rowSpacing;

                bubbleBoard.shiftOffset = 0.0F;

                final Class<Bubble> bubbleClass = Bubble.class;
                final int[] dimension = new int[0x02];

                dimension[0x01] = columns;
                dimension[0x00] = rows;

                // The grid is Bubble[rows][columns], indexed grid[row][col]. The first cell of
                // each odd row stays null.
                bubbleBoard.grid = (Bubble[][]) Array.newInstance(bubbleClass,
                        dimension);

                for (int row = 0; row < bubbleBoard.rows; row++) {
                    for (int col = 0; col < bubbleBoard.columns; col++) {
                        // Odd rows are shifted and have no first cell.
                        if ((!BubbleBoard.isOdd(row))
                                || (0x00 != col)) {
                            final Bubble[] bubbleRow = bubbleBoard.grid[row];
                            bubbleBoard.moveCount++;
                            bubbleRow[col] = new Bubble(bubbleBoard,
                                    row,
                                    col,
                                    bubbleBoard.circleTexture);
                        }
                    }
                }

                // A table layout applies the listed kinds through a PlayDialogTask visitor with a
                // fresh IntHolder, then runs BubbleRule mode 1. The palette, mirroring, power
                // bubbles, rocks and flyers are skipped on this path.
                if (null != cellKinds) {
                    final IntHolder intHolder = new IntHolder();

                    bubbleBoard.forEachBubble(0x00, new PlayDialogTask(bubbleBoard,
                            cellKinds,
                            intHolder));

                    bubbleBoard.forEachBubble(0x00, new BubbleRule(bubbleBoard,
                            0x01));
                } else {
                    final int sharedArchetypeProbability = 0x04;

                    final int individualArchetypeProbability = 0x28;

                    // Boards with hasBaseColor get a fillChance of 4 instead of 40.
                    final int fillChance = (bubbleBoard.hasBaseColor) ? sharedArchetypeProbability
                            : individualArchetypeProbability;

                    // baseColor is cleared before a new one may be picked, so no earlier level's
                    // base colour survives.
                    bubbleBoard.baseColor = null;

                    final ActivityBubbleShooter.BubbleTypes boardTypes =
                            bubbleBoard.activity.bubbleTypes;

                    final int paletteSize = bubbleBoard.paletteSize;

                    ArrayList colors;

                    // paletteSize is the number of colours: 2, 3 and 5 come from prepared
                    // sets.
                    switch (paletteSize) {
                        case 0x02: {
                            colors = boardTypes.bubblesFromPalette(boardTypes.colorPairs);
                            break;
                        }
                        case 0x03: {
                            colors = boardTypes.bubblesFromPalette(boardTypes.tripleColorPalettes);
                            break;
                        }
                        case 0x05: {
                            colors = boardTypes.bubblesFromPalette(boardTypes.fiveColorPalettes);
                            break;
                        }
                        default: {
                            colors = new ArrayList<>();
                            Collections.addAll(colors,
                                    boardTypes.basicBubbles);

                            // A negative paletteSize keeps every basic bubble. Otherwise random
                            // entries are removed until paletteSize remain.
                            if (0x00 <= paletteSize) {
                                while (colors.size() > paletteSize) {
                                    colors.remove(boardTypes.rng.nextIntBelow(colors.size()));
                                }
                            }
                            break;
                        }
                    }

                    // One colour leaves the palette as baseColor. At least one must remain, or
                    // the modulo below divides by zero.
                    if (bubbleBoard.hasBaseColor) {
                        final int picked = bubbleBoard.rng.nextIntBelow(colors.size());

                        bubbleBoard.baseColor =
                                (ActivityBubbleShooter.Bubble) colors.get(picked);

                        colors.remove(picked);
                    }

                    if (bubbleBoard.hasBaseColor) {
                        // BubbleRule mode 2 runs over the board only after baseColor has been
                        // chosen and taken out of the palette.
                        bubbleBoard.forEachBubble(0x00, new BubbleRule(bubbleBoard, 0x02));
                    }

                    // colorIndex cycles through the palette, so each new group gets the next
                    // colour. With colours [a, b, c] the groups get a, b, c, a, and so on.
                    int colorIndex = 0x00;

                    // Only the left half plus the middle column of every row but the last is
                    // seeded; with 13 columns that is columns 0 to 6. The mirror loop fills the
                    // rest.
                    for (int row = 0; row < bubbleBoard.rows - 1; row++) {
                        for (int col = 0; col < bubbleBoard.columns / 2 + 1; col++) {
                            final Bubble bubble = bubbleBoard.grid[row][col];

                            // A cell starts a group only when chance(100 - fillChance) fails. That
                            // is chance(60) without a base colour and chance(96) with one.
                            if (null != bubble
                                    && !bubbleBoard.rng.chance(100 - fillChance)) {
                                ArrayList group;

                                // chance(30) picks a blob within depth 4. Otherwise a line runs
                                // through the bubble in one direction and in (direction + 3) % 6,
                                // the opposite one of six, so direction 1 pairs with 4.
                                if (bubbleBoard.rng.chance(30)) {
                                    group = bubbleBoard.collectWithinDepth(bubble, 4, null);
                                } else {
                                    final int direction = bubbleBoard.rng.nextIntInRange(0, 5);
                                    bubbleBoard.rng.nextIntInRange(0, 5);
                                    group = bubbleBoard.collectInDirections(bubble,
                                            direction,
                                            (direction + 3) % 6,
                                            false,
                                            null);
                                }

                                // Sorting sets the order in which members make their chance(80)
                                // draws below.
                                Collections.sort(group);

                                final ActivityBubbleShooter.Bubble info =
                                        (ActivityBubbleShooter.Bubble) colors.get(colorIndex % colors.size());
                                ++colorIndex;

                                if (bubble.row < bubbleBoard.rows - 1) {
                                    bubble.assignInfo(info);
                                }

                                // Group members in the bottom row are never coloured. The rest
                                // take the colour only when chance(80) passes, which can overwrite
                                // a colour given by an earlier group.
                                for (final Bubble member : (ArrayList<Bubble>) group) {
                                    if (member.row == bubbleBoard.rows - 1
                                            || !bubbleBoard.rng.chance(80)) {
                                        continue;
                                    }
                                    member.assignInfo(info);
                                }
                            }
                        }
                    }

                    // Mirror the left half of each row onto the right half.
                    for (int row = 0; row < bubbleBoard.rows - 1; row++) {
                        int col = 0;
                        while (true) {
                            int width = bubbleBoard.columns;
                            if (col >= width / 2 + 1) {
                                break;
                            }
                            final Bubble[] bubbleRow = bubbleBoard.grid[row];
                            final Bubble bubble = bubbleRow[col];
                            if (null != bubble) {
                                // Even rows have every cell, so the mirror index is (columns - 1)
                                // - col; odd rows lack cell 0, so it is columns - col. With 13
                                // columns, even column 0 maps to 12 and column 6 to itself; odd
                                // column 1 maps to 12 and column 6 to 7.
                                if (row % 2 == 0) {
                                    width--;
                                }
                                bubbleRow[width - col].assignInfo(bubble.info);
                            }
                            col++;
                        }
                    }

                    // Power bubbles and rocks are added only after the colours are mirrored.
                    if (bubbleBoard.hasPowerBubbles) {
                        bubbleBoard.forEachBubble(0x00, new BubbleAction(bubbleBoard, 0x02));
                    }

                    if (bubbleBoard.hasRocks) {
                        bubbleBoard.forEachBubble(0x00, new RandomRockAction(bubbleBoard));
                    }

                    if (bubbleBoard.hasFlyers) {
                        // The pattern picks fixed spots, given as fractions, for bubbleAt.
                        // Patterns 1 to 6 list 1, 2, 3, 3, 4 and 5 spots, and a spot with no
                        // bubble is skipped.
                        final int pattern = bubbleBoard.rng.nextIntInRange(1, 6);
                        final ArrayList blockers = new ArrayList<>();

                        switch (pattern) {
                            case 1: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.5F));
                                break;
                            }
                            case 2: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.3F));
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.7F));
                                break;
                            }
                            case 3: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.5F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.3F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.7F));
                                break;
                            }
                            case 4: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.2F));
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.5F));
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.8F));
                                break;
                            }
                            case 5: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.3F));
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.7F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.3F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.7F));
                                break;
                            }
                            case 6: {
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.3F));
                                blockers.add(bubbleBoard.bubbleAt(0.5F, 0.7F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.2F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.5F));
                                blockers.add(bubbleBoard.bubbleAt(0.75F, 0.8F));
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        for (final Bubble blocker : (ArrayList<Bubble>) blockers) {
                            if (null != blocker) {
                                bubbleBoard.cageFlyer(blocker);
                            }
                        }
                    }
                }

                // Both paths end here: the bubbles are refreshed, then the shift animation
                // receives the mode 7 task.
                bubbleBoard.refreshBubbles();

                bubbleBoard.animateShift(runnable);

                final boolean condition = ViewUtils
                        .isDebug();

                // In debug builds the finished board is encoded as "columns,rows:" followed by the
                // CountingVisitor output, for example "13,20:" for a 13-by-20 board, and kept in
                // levelCode.
                if (condition) {
                    bubbleBoard = shooter.gameBoard;

                    StringBuilder sb = new StringBuilder();
                    sb.append(bubbleBoard.columns + "," + bubbleBoard.rows + ":");

                    bubbleBoard
                            .forEachBubble(0x00, new CountingVisitor(0x02, sb));

                    shooter.levelCode = sb.toString();
                }
                break;
            }
            case 7: {
                final ActivityBubbleShooter shooter = this.shooter;

                // Level 1 is marked as the first level and enters gameState 5, and every other
                // level enters gameState 3. A ShooterActionTask mode 7 follows either way.
                shooter.firstLevel = (0x01 == Prefs.getLevel());

                shooter.gameState = (shooter.firstLevel) ? 0x05 : 0x03;

                shooter.scheduler.enqueue(new ShooterActionTask(shooter, 7));
                break;
            }
            case 8: {
                final ActivityBubbleShooter shooter = this.shooter;

                shooter.updateLevelText();

                break;
            }
            case 9: {
                final ActivityBubbleShooter shooter = this.shooter;

                ViewUtils.setCenteredY(shooter.imageSkipIntro, 0.0F);
                // The skip-intro image is placed with setCenteredY at 0, and tapping it runs
                // ShooterActionTask mode 9.
                ViewUtils.setTapAction(shooter.imageSkipIntro,
                        new ShooterActionTask(shooter, 9));
                break;
            }
            case 10: {
                final ActivityBubbleShooter shooter = this.shooter;

                // The app counts as in the foreground only if a running process with this package
                // name has foreground importance. A null process list or any exception leads to
                // the exit path below.
                boolean appInForeground = true;

                try {
                    final ActivityManager activityManager;
                    final List<ActivityManager.RunningAppProcessInfo> processList;

                    activityManager =
                            (ActivityManager) shooter.getSystemService(Context.ACTIVITY_SERVICE);

                    processList = activityManager.getRunningAppProcesses();

                    foregroundCheck:
                    {
                        if (null != processList) {
                            final String packageName = shooter.getPackageName();

                            for (final ActivityManager.RunningAppProcessInfo processInfo : processList) {
                                if ((ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                        == processInfo.importance) &&
                                        (processInfo.processName.equals(packageName))) {
                                    // Breaking out of the labelled block skips the assignment that
                                    // marks the app as in the background.
                                    break foregroundCheck;
                                }
                            }
                        }

                        appInForeground = false;
                    }

                    // In the foreground, ShooterSetupTask mode 6 runs on a new thread wrapped in
                    // SafeRunnable, and the return skips the exit.
                    if (appInForeground) {
                        final ShooterSetupTask action =
                                new ShooterSetupTask(shooter, 6);

                        final Thread thread = new Thread(new SafeRunnable(2, action));
                        thread.setName("SliceThread");
                        thread.start();
                        return;
                    }
                } catch (final Exception e) {
                    ViewUtils.logException(e);
                }

                // Reached in the background or after an exception: the activity stack is finished
                // and the process is ended.
                ViewUtils.logMessage("Background... exit");

                try {
                    ViewUtils.logMessage("Calling 'finishAffinity'");
                    shooter.finishAffinity();
                    ViewUtils.logMessage("Calling 'System.exit'");
                    System.exit(0x00);

                    ViewUtils.logMessage("After calling 'finishAffinity' and 'System.exit'");
                } catch (final Exception e) {
                    ViewUtils.logMessage("Exception calling 'finishAffinity' or 'System.exit'\n" + e);
                }

                break;
            }
            case 11: {
                final ActivityBubbleShooter activity = this.shooter;

                ViewUtils.setVisible(
                        activity.findViewById(R.id.layoutPrivacyPolicyContent));

                break;
            }
            case 12: {
                final ActivityBubbleShooter activity = this.shooter;

                ViewUtils.setGone(
                        activity.findViewById(R.id.layoutAboutContent));

                break;
            }
            default: {
                final ActivityBubbleShooter shooter = this.shooter;

                // The game is paused, ShooterActionTask modes 2 and 8 are enqueued, and the level
                // map is created with ShooterSetupTask mode 0 as its callback.
                shooter.paused = true;

                shooter.scheduler.enqueue(new ShooterActionTask(shooter, 2));

                shooter.scheduler.enqueue(new ShooterActionTask(shooter, 8));

                final ShooterSetupTask runnable = new ShooterSetupTask(shooter, 0);
                shooter.levelSelectMap = new LevelMap(shooter, runnable);

                break;
            }
        }
    }

    /**
     * The argument order is activity then mode, unlike ParticleSystemTask, which takes an index
     * between them.
     */
    public BubbleShooterTask(final ActivityBubbleShooter shooter,
                             final int mode) {
        super();
        this.mode = mode;
        this.shooter = shooter;
    }
}
