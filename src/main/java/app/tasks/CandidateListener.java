package app.tasks;

import animation.SegmentPair;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;

/**
 * The best distance is kept in the static BubbleBoard.bestDistance and persists across calls. It must
 * be reset before each scan. A hit at the current best distance also wins, so among equal hits the
 * last one checked is kept.
 */
public final class CandidateListener implements BubbleBoard.BubbleCallback {
    public final Object owner;
    public final Object target;

    public CandidateListener(BubbleBoard board, SegmentPair segment) {
        this.owner = board;
        this.target = segment;
    }

    // Keeps the bubble whose hit point along the segment is closest to its start, skipping hits with y <= 0.
    @Override
    public final void apply(Bubble bubble) {
        BubbleBoard board = (BubbleBoard) this.owner;
        SegmentPair segment = (SegmentPair) this.target;
        board.getClass();
        Vector2 hit = bubble.bounceOff(segment, 1.0F);
        if (hit != null && !(hit.posY <= 0.0F)) {
            float distance = ViewUtils.pointDistance(segment.startPoint, hit);
            if (!(distance > BubbleBoard.bestDistance)) {
                BubbleBoard.bestDistance = distance;
                board.hoverBubble = bubble;
                board.dragPoint.getClass();
                board.dragPoint.posX = hit.posX;
                board.dragPoint.posY = hit.posY;
            }
        }
    }
}
