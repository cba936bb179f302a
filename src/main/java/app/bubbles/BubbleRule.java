/*
 * Per-bubble board rule selected by mode. Mode 1 cages special bubbles through board.cageFlyer.
 * Mode 2 gives every row except the last the board's baseColor kind. The default mode leaves
 * settled bubbles alone and sets each empty slot to the circle kind or the glow kind, depending on
 * whether it can take a bubble.
 */
package app.bubbles;

import animation.Vector2;
import animation.ViewUtils;

import java.io.File;

public final class BubbleRule implements BubbleBoard.BubbleCallback {
    public final int mode;
	public final BubbleBoard board;

    public BubbleRule(BubbleBoard board, int mode) {
		this.mode = mode;
		this.board = board;
	}
	
    @Override
    public void apply(Bubble bubble) {
        switch (mode) {
        case 0: {
            if (!(bubble.info.type == 1))
                return;
            Vector2 p = bubble.position;
            int x = (int) p.posX / 4;
            int y = (int) (p.posY - board.shiftOffset) / 4;
            final int radius = (int) board.bubbleRadius / 4;
            File dir = ViewUtils.baseDir;
            // this path always ends in a NullPointerException
            throw null;
        }
            
        case 1:
            if (bubble.isSpecial()) {
                board.cageFlyer(bubble);
            }
            break;
            
        case 2:
            // Every row except the last takes baseColor.
            if (bubble.row >= board.rows - 1)
                // the last row keeps its kind
                return;
            bubble.assignInfo(board.baseColor);
            break;
            
        default: {
            // Skipping settled cells lets this pass run repeatedly and only reclassify empty
            // slots.
            if (bubble.isSettled())
                return;
            // empty slots next to a settled bubble or in the top row become attachable
            boolean hasLinked = false;
            // Checks directions 0 to 5 and stops at the first settled neighbor. neighborAt
            // returning null, as at the grid's edges, just moves on.
            for (int i = 0; i <= 5; i++) {
                Bubble neighbor;
                if (((neighbor = board.neighborAt(bubble, i)) != null && neighbor.isSettled())) {
                    hasLinked = true;
                    break;
                }
            }
            bubble.assignInfo(hasLinked || bubble.row == 0 ? board.activity.bubbleTypes.circleBubble
                    : board.activity.bubbleTypes.glowBubble);
            break;
        }
        }
    }
}
