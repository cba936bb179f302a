/*
 * Holds the game activity, score, previous best and new-record flag.
 */
package app.board;

import com.torletor.bubbleshooterpro.ActivityGame;

public final class WinInfo {
    public ActivityGame game;
    public int score;
    public int previousBest;
    public boolean isNewRecord;
}
