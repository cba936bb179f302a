package app.bubbles;

/** Gives a settled bubble the default type unless the board's check for 98 holds. */
public final class RandomRockAction implements BubbleBoard.BubbleCallback {
    public final BubbleBoard scene;

    public RandomRockAction(final BubbleBoard board) {
        scene = board;
    }

    @Override
    public final void apply(final Bubble bubble) {
        // Only settled bubbles are reset, and only while chance(98) returns false.
        if (bubble.isSettled() && !scene.rng.chance(98)) {
            bubble.assignInfo(scene.activity.bubbleTypes.rockBubble);
        }
    }
}
