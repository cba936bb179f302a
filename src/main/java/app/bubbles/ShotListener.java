package app.bubbles;

/** Gives a settled bubble the default type unless the board's check for 98 holds. */
public final class ShotListener implements BubbleBoard.BubbleAction {
    public final BubbleBoard scene;

    public ShotListener(final BubbleBoard board) {
        scene = board;
    }

    @Override
    public final void apply(final Bubble bubble) {
        // Only settled bubbles are reset, and only while isBlocked(98) returns false.
        if (bubble.isSettled() && !scene.interpolator.isBlocked(98)) {
            bubble.assignInfo(scene.activity.bubbleTypes.defaultType);
        }
    }
}
