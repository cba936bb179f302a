package app.bubbles;

import animation.SegmentPair;
import animation.Vector2;
import animation.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class BubbleVisitor implements BubbleBoard.BubbleCallback {
    public final int mode;
	public final Object target;
	public final Object sink;

    @Override
    public void apply(Bubble bubble) {
        // Mode 0 needs a board and a segment. Mode 1 needs a HashSet and an ArrayList.
        switch (mode) {
        case 0:
            BubbleBoard board = (BubbleBoard) this.target;
            SegmentPair s = (SegmentPair) this.sink;
            Vector2 p;
            // determine the one active bubble (the one that the player has aimed at)
            if ((p = bubble.bounceOff(s, 1.0f + 0.02f)) == null || p.posY <= 0)
                return;
            float dist = ViewUtils.pointDistance(s.startPoint, p);
            // BubbleBoard.bestDistance keeps the best distance across calls. The farthest hit from
            // startPoint wins, and ties replace the earlier one.
            if (dist < BubbleBoard.bestDistance)
                return;

            BubbleBoard.bestDistance = dist;
            board.selectedBubble = bubble;
            board.dragPoint.posX = p.posX;
            board.dragPoint.posY = p.posY;
            break;
    
        default:
            // Mode 1 collects every bubble not in the set.
            if (((HashSet) target).contains(bubble))
                break;
            ((ArrayList) sink).add(bubble);
            break;
        }
    }

	public BubbleVisitor(Object target, int mode, Object sink) {
		this.mode = mode;
		this.target = target;
		this.sink = sink;
	}
}
