/*
 * Per-bubble callback whose kind picks the effect. Kind 0 queues a pop effect, kind 1 adds each
 * special bubble to board.pendingDrops, and other kinds may turn a settled bubble into a randomly
 * picked special kind.
 */
package app.bubbles;

public final class BubbleAction implements BubbleBoard.BubbleCallback {
    public final int kind;
	public final BubbleBoard board;

	public BubbleAction(BubbleBoard board, int kind) {
		this.kind = kind;
		this.board = board;
	}
	
    @Override
    public void apply(Bubble bubble) {
        switch (kind) {
        case 0:
            board.activity.callbackQueue.schedule(-1, new BubblePopEffect(board, bubble, true, false));
            break;
            
        case 1:
            if (bubble.isSpecial()) {
                board.pendingDrops++;
            }
            break;
            
        default:
            // A settled bubble gets a random kind unless chance(100 - powerBubbleChance) succeeds.
            if (bubble.isSettled() && !board.rng.chance(100 - board.powerBubbleChance)) {
                bubble.assignInfo(board.activity.bubbleTypes.pickSpecialBubble());
            }
            break;
        }
    }
}
