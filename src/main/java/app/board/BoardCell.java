/*
 * Holds one shelf cell: its ShelfSpec and bounds, its view with that view's position and parent
 * read at construction, optional overlay views, and a hit tally with a completion timer.
 * GameBoard.clearBoard removes the overlays through parentView and nulls them.
 */
package app.board;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import animation.CountdownTimer;

import java.util.ArrayList;

public final class BoardCell {
    public BoardLayout.ShelfSpec spec;
    public float originY;
    public ViewGroup parentView = null;
    public View view= null;

    public TextView countLabel = null;
    public ImageView topIcon = null;
    public ImageView bottomIcon = null;
    public ProgressBar progressBar = null;
    public ArrayList<ImageView> extraImages = new ArrayList<>();
    public RectF bounds;
    public float originX;
    public int index;
    public int slotCount;

    public int requiredHits = 1;
    public int hitCount = 1;

    public CountdownTimer completion = null;

    public BoardCell(BoardLayout.ShelfSpec spec, View cell, int ix)
    {
        this.spec= spec;
        this.bounds = spec.bounds;
        this.view= cell;
        this.originX= cell.getX();
        this.originY= cell.getY();
        this.index = ix;
        this.parentView = (ViewGroup) this.view.getParent();
        // ShelfSpec's default maxRows is 2, so with hitCount starting at 1 at least one more hit
        // is needed before isComplete can pass.
        this.requiredHits = spec.maxRows;
    }

    public boolean containsPoint(float x, float y, float tol)
    {
        RectF b = bounds;
        // Bounds (0,0,100,50) with tol 10 accept the point (105,-5).
        return (x >= b.left-tol && x <= b.right+tol && y >= b.top-tol && y <= b.bottom+tol);
    }

    public boolean isComplete()
    {
        // Stays false while completion is null, whatever the hit count.
        return (hitCount >= requiredHits) && (completion != null && completion.isExpired());
    }
}
