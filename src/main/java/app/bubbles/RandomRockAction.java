package app.bubbles;

/** Gives a settled bubble the rock type unless the board's check for 98 holds. */
public final class RandomRockAction implements BubbleBoard.BubbleCallback {
    public final BubbleBoard board;

    public RandomRockAction(final BubbleBoard board) {
        this.board = board;
    }

    @Override
    public final void apply(final Bubble bubble) {
        // Only settled bubbles are reset, and only while chance(98) returns false.
        if (bubble.isSettled() && !board.rng.chance(98)) {
            bubble.assignInfo(board.activity.bubbleTypes.rockBubble);
        }
    }
}
