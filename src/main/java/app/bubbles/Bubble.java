/*
 * Models one grid cell. Its screen position comes from row, col and the board's geometry, and its
 * kind (info) decides whether it counts as settled, wild or special and how it is drawn. bounceOff
 * tests an aim segment against the cell's circle, and drawPass renders it in one of two layers. A
 * power-4 kind also links the cell to nearby settled cells. liveCount tracks how many instances
 * have been built and not yet finalized.
 */
package app.bubbles;

import android.graphics.Color;

import animation.GlRenderer;
import animation.SegmentPair;
import animation.Vector2;
import animation.ViewUtils;

import mapping.TypeCodeMapper;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class Bubble implements Comparable {
    /**
     * Incremented in each constructor and decremented in finalize, so it holds instances created
     * but not yet collected.
     */
    public static AtomicInteger liveCount = new AtomicInteger();
    public Vector2 position = new Vector2();
    public boolean active = true;
    public BubbleBoard board;
    /**
     * Stays null until assignInfo receives a power-4 kind. Once created it is never rebuilt, even
     * if the kind changes again.
     */
    public HashSet<Bubble> linked;
    public int row, col, ringTexture;
    
    // animation state
    public boolean selected;

    public ActivityBubbleShooter.Bubble info;
    
    @Override
    public final void finalize() throws Throwable {
        try {
            liveCount.decrementAndGet(); // if we get ever free'd, record this
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Higher rows sort first, then lower columns: (3,0) precedes (2,5), and (2,1) precedes (2,4).
     * A non-Bubble argument throws ClassCastException.
     */
    public int compareTo(Object o) {
        Bubble b = (Bubble) o;
        if (row == b.row) {
            if (col == b.col)
                return 0;
            return col > b.col ? 1 : -1;
        }
        return row < b.row ? 1 : -1;
    }
    
    public String toString() {
        return "[" + row + "," + col + "], " + info;
    }
    
    public Bubble(BubbleBoard board, int row, int col, int ringTexture) {
        this.board = board;
        this.row = row;
        this.col = col;
        this.ringTexture = ringTexture;
        // Every new cell starts as the glow kind until assignInfo replaces it.
        this.info = board.activity.bubbleTypes.glowBubble;
        updatePosition();
        liveCount.incrementAndGet();
    }
    
    /*
     * Returns the point where the segment first touches this bubble's circle (radius scaled by
     * increaseRadiusBy), or null if the segment misses it. The returned vector is shared.
     */
    public Vector2 bounceOff(SegmentPair p, float increaseRadiusBy) {
        // Solves |p2 + t(p1 - p2) - center|² = r² for t, where t=0 is endPoint and t=1 is
        // startPoint. Example: start (0,0), end (0,10), center (0,5), bubbleRadius 2 gives r=1 and
        // roots 0.6 and 0.4. The larger root yields (0,4), the crossing nearest startPoint. A
        // zero-length segment gives NaN roots, which fail the range test, so it returns null.
        Vector2 p1 = p.startPoint, p2 = p.endPoint, p3 = position;
        double Q1 = p1.posX - (double) p2.posX;
        double Q2 = p1.posY - (double) p2.posY;
        double P3 = p3.posX;
        double P4 = p3.posY;

        // bubbleRadius is halved here, so the field acts as a diameter, and increaseRadiusBy
        // widens the hit circle.
        double r = board.bubbleRadius * 0.5f * increaseRadiusBy;
        double A = Q1 * Q1 + Q2 * Q2;
        double B = 2.0 * (Q1 * (p2.posX - P3) + Q2 * (p2.posY - P4));
        double C = (p2.posX - P3) * (p2.posX - P3) + (p2.posY - P4) * (p2.posY - P4) - r * r;
        double det = B * B - 4.0 * A * C;
        boolean isect = false;
        if (!(det < 0)) {
            // the segment touches the circle if either root lies within it
            double t = (-B + Math.sqrt(det)) / (2 * A);
            double t2 = (-B - Math.sqrt(det)) / (2 * A);
            if ((t >= 0) && (t <= 1) || ((t2 >= 0) && (t2 <= 1))) {
                isect = true;
            }
        }

        if (isect) {
            float q1 = p1.posX - p2.posX;
            float q2 = p1.posY - p2.posY;
            float q3 = p2.posX - p3.posX;
            float q4 = p2.posY - p3.posY;
            float radius = board.bubbleRadius * 0.5f * increaseRadiusBy;
            float a = q2 * q2 + q1 * q1;
            float b = (q2 * q4 + q1 * q3) * 2.0f;

            float t = (float) ((Math.sqrt(b * b - 4.0f * a * (q4 * q4 + q3 * q3 - radius * radius)) + -b) / (a * 2.0f));
            // Each call overwrites this shared point, so callers must copy it before the next
            // call.
            Vector2 ret = ActivityBubbleShooter.scratchPoint;
            ret.posX = q1 * t + p2.posX;
            ret.posY = t * q2 + p2.posY;
            return ret;
        } else {
            // line segment misses the ball
            return null;
        }
    }
    
    /**
     * Draws only the bubbles whose drawLayer equals state, so the 0 and 1 passes draw disjoint
     * sets. Inactive bubbles and indices other than 0, 1, 2, 4 and 5 draw nothing.
     */
    public void drawPass(int state) {
        if (info.drawLayer != state || !active) return;
        ActivityBubbleShooter.Bubble b = info;
        // The switch uses the mapped code, not info.type itself, so these cases need not match the
        // type values tested in isSettled.
        switch (TypeCodeMapper.map(b.type)) {
        case 0:
            drawShadow(b.glTextureId, 0.95f);
            if (selected)
                drawShadow(ringTexture, 1.1f);
            break;
            
        case 1:
            drawBubble(1.05f, 0, 0.5f, board.activity.outlineTexture, board.activity.getColor(R.color.gray4));
            drawBubble(0.88f, b.angle, 0, b.glTextureId, Color.BLACK);
            if (selected)
                drawBubble(1.1f, 0, 0, ringTexture, board.activity.getColor(R.color.gray_dark));
            break;
            
        case 2:
            // This code draws nothing unless selected; when selected it draws a smaller body (0.8)
            // and the ring.
            if (!selected) return;
            drawShadow(b.glTextureId, 0.8f);
            drawShadow(ringTexture, 1.1f);
            break;
            
        case 4:
            drawBubble(1.05f, 0, 0.5f, board.activity.outlineTexture, board.activity.getColor(R.color.gray4));
            drawShadow(b.glTextureId, 0.6f);
            if (selected)
                drawShadow(ringTexture, 1.1f);
            break;
            
        case 5:
            drawBubble(2.3f, 0, 0, board.activity.glowTexture, board.activity.getColor(R.color.black));
            drawBubble(2.3f, 0, 1, board.activity.sparkTexture, board.activity.getColor(R.color.WHITE));
            drawShadow(b.glTextureId, 1.5f);
            break;
        }
    }
    
    public void drawShadow(int texture, float scale) {
        drawBubble(scale, 0, 0, texture, Color.BLACK);
    }
    
    // draws the texture as a square of bubbleRadius * scale centered on this bubble
    public void drawBubble(float scale, float rotation, float depth, int texture, int color) {
        // The quad spans bubbleRadius*scale around position. With bubbleRadius 40 and scale 1.1,
        // that is 44 units, from x-22 to x+22.
        GlRenderer.drawQuad(texture, position.posX - (board.bubbleRadius * scale) / 2, position.posY - (board.bubbleRadius * scale) / 2, ((board.bubbleRadius * scale) / 2) + position.posX, ((board.bubbleRadius * scale) / 2) + position.posY, rotation, color, true, depth);
    }
    
    public void updatePosition() {
        // odd rows are shifted half a cell to the left
        float offsetPositions = BubbleBoard.isOdd(row) ? -.5f : 0.0f;
        
        // position according to which row it is
        this.position.posX = (col + 0.5f + offsetPositions) * board.bubbleRadius;
        this.position.posY = (row + 0.5f) * board.rowHeight + board.shiftOffset + board.fallSpeed;
    }


    /**
     * Wild (2) and special (6) kinds count as settled too, so floods and neighbor checks include
     * them.
     */
    public boolean isSettled() {
        int t = info.type;
        return (t == 1 || t == 2 || t == 5 || t == 6);
    }
    
    public boolean isSpecial() {
        return info.type == 6;
    }

    public boolean isWild() {
        return info.type == 2;
    }

    public void assignInfo(ActivityBubbleShooter.Bubble kind) {
        // A null kind leaves the current kind and links unchanged.
        if (kind == null) return;
        info = kind;
        
        // power 4 links this bubble to random settled bubbles within a few rows
        if (kind.power == 4 && linked == null) {
            linked = new HashSet<>();
            final int boxSize = 4;
            // Makes 160 random draws over rows near this one and all columns. Misses are skipped:
            // getBubble may return null, and a cell may be unsettled. Repeats collapse in the set,
            // so linked usually holds far fewer than 160 cells.
            for (int i = 0; i < 10 * boxSize * boxSize; i++) {
                int r = ViewUtils.randomIntRange(row - boxSize, row + boxSize);
                int c = ViewUtils.randomIntRange(0, board.columns - 1);
                Bubble b = board.getBubble(r, c);
                if (b != null && b.isSettled()) {
                    linked.add(b);
                }
            }
        }
    }
    
}
