package app.bubbles;

import java.util.HashMap;

/**
 * Built-in level data by level number: {level, "queued ids", "columns,rows:cell ids"}, the entry
 * format that debug builds write to levels_data.txt. Levels missing here are generated.
 */
public final class LevelTable {
    public HashMap<Integer, String[]> levels = new HashMap<>();
}
