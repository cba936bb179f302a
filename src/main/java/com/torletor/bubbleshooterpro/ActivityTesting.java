/*
 * Holds pixel-grid and path helpers for a testing screen. isBlocked tests a cell of boardPixels by
 * bounds and alpha; computeBlocked fills the shared blocked array from it for the eight neighbours
 * of a cell; findBestPoint scans the 3x3 block around a point and ranks cells by those flags.
 * simplifyPath and removeCollinear are static and thin a list of Vector2 points, using isFarApart
 * for distance. boardWidth, boardHeight and boardPixels are not set here and must be filled before
 * the grid methods run.
 */
package com.torletor.bubbleshooterpro;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import animation.Vector2;
import animation.ViewUtils;

import app.tasks.TargetDispatchTask;

import app.base.AppActivity;

import com.torletor.bubbleshooterpro.Share.MyDrawingTesting;

import java.util.ArrayList;

public class ActivityTesting extends AppActivity
{
    public static final int INITIAL_VALUE = 0;
    
    public MyDrawingTesting board;
    public ImageView preview;
    
    public int boardWidth;
    public int boardHeight;
    
    public float pointX;
    public float pointY;

    /**
     * Row-major ARGB pixels, boardWidth per row, so the cell (i, j) lives at j * boardWidth + i.
     */
    public int[] boardPixels;
    
    /**
     * Built lazily on the first findBestPoint call and reused, so its nine vectors are overwritten
     * on every call.
     */
    public Vector2[] neighbors = null;
    
    /**
     * Overwritten by each computeBlocked call and read straight afterwards by findBestPoint.
     */
    public boolean[] blocked = new boolean[8];
    
    /**
     * Lists of two or fewer points are returned as the same list. Example: (0,0),(2,0),(4,0),(8,0)
     * gives steps of 2 and 4, so an anchor opens at (0,0); (8,0) is 8 from that anchor and is
     * added, giving (0,0),(8,0).
     */
    public static ArrayList simplifyPath( ArrayList path )
    {
        if ( path.size() <= 2 ) {
            return path;
        }
        
        Vector2 anchor = null;

        ArrayList simplified = new ArrayList();

        simplified.add( (Vector2)path.get(0) );

        for ( int i = 1; i < path.size(); i++ )
        {
            var point = ((Vector2)path.get(i));
            var prev = ((Vector2)path.get(i - 1));
            
            // A long jump closes any open run by adding its last point before the jump and then
            // adds the jump target.
            if ( isFarApart(point, prev) )
            {
                if ( null != anchor )
                {
                    simplified.add( prev );
                    anchor = null;
                }
                
                simplified.add( point );
            }
            else
            {
                // store from where we left in the simplified path
                if ( null == anchor )
                {
                    anchor = prev;
                }
                
                // if there's a significant deviation from the anchor, add the current point
                if ( isFarApart(point, anchor) )
                {
                    // A trailing run that never drifts more than 6 from its anchor adds nothing,
                    // so the last input point can be missing from the result.
                    simplified.add( point );
                    
                    anchor = null;
                }
            }
        }
        
        return simplified;
    }

    /**
     * Example: (0,0),(1,1),(2,2),(3,0) drops (1,1), because both slopes are 1, but keeps (2,2),
     * where the x-over-y slope changes to -0.5, giving (0,0),(2,2),(3,0).
     */
    public static ArrayList removeCollinear( ArrayList path )
    {
        ArrayList simplified = new ArrayList();

        if ( path.size() <= 2 ) {
            return path;
        }

        var prev = ((Vector2)path.get(0));
        var mid = ((Vector2)path.get(1));
        Vector2 next = null;

        simplified.add( prev );

        for ( int i = 2; i < path.size(); i++ )
        {
            next = ((Vector2)path.get(i));

            // Slopes are x over y and must match exactly. A division by zero yields infinity or
            // NaN instead of throwing, and either fails the <= 0 test, so that triple counts as a
            // turn.
            boolean collinear = ( mid.posY == prev.posY )
                ? ( next.posY == prev.posY )
                : Math.abs((mid.posX - prev.posX) / (mid.posY - prev.posY) - (next.posX - mid.posX) / (next.posY - mid.posY)) <= 0.0f;
            
            if ( false == collinear )
            {
                simplified.add( mid );

                // prev moves only when a point is kept, so a straight run is always compared
                // against its last kept point.
                prev = mid;
            }

            mid = next;
        }

        // The final point is always added.
        simplified.add( next );

        return simplified;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        
        board = (MyDrawingTesting)findViewById( R.id.layoutBoardTesting );
        
        preview = (ImageView)findViewById( R.id.imageTesting );
        
        // The rest of the setup is left to TargetDispatchTask code 1, posted to the decor view.
        ViewUtils.postToDecorView( this, new TargetDispatchTask( 1, this ) );
    }
    
    /**
     * Strict per-axis test: (0,0) to (6,3) is not far apart, while (0,0) to (7,0) is.
     */
    public static boolean isFarApart( Vector2 point, Vector2 prev )
    {
        return Math.abs( point.posX - prev.posX ) > 6.0f || Math.abs( point.posY - prev.posY ) > 6.0f;
    }

    /**
     * Order starts at x-1,y-1 and goes round: 1 is y-1, 3 is x+1, 5 is y+1 and 7 is x-1. Each
     * entry is the negation of isBlocked, so it is false for a neighbour that is off the board or
     * transparent.
     */
    public final void computeBlocked( int x, int y )
    {
        blocked[0] = false == ( isBlocked(x - 1, y - 1) );
        blocked[1] = false == ( isBlocked(x, y - 1) );
        blocked[2] = false == ( isBlocked(x + 1, y - 1) );
        blocked[3] = false == ( isBlocked(x + 1, y) );
        blocked[4] = false == ( isBlocked(x + 1, y + 1) );
        blocked[5] = false == ( isBlocked(x, y + 1) );
        blocked[6] = false == ( isBlocked(x - 1, y + 1) );
        blocked[7] = false == ( isBlocked(x - 1, y) );
    }
    
    /**
     * Returns a new Vector2 on each call, or null when no candidate passes. isOccupied may be
     * null; otherwise it is indexed [x][y] and must cover the board.
     */
    public final Vector2 findBestPoint( Vector2 point, boolean[][] isOccupied )
    {
        var best = new Vector2( -1, -1 );
        
        if ( null == neighbors )
        {
            neighbors = new Vector2[9];
        
            for ( int k = 0; k < neighbors.length; k++ )
            {
                neighbors[k] = new Vector2();
            }
        }

        var k = 0;
        
        // The int casts truncate, so a posX of 2.7 scans x = 1 to 3. The point's own cell is among
        // the nine candidates, filled column by column.
        for ( int i = (int) point.posX - 1; i <= (int) point.posX + 1; i++ )
        {
            for ( int j = (int) point.posY - 1; j <= (int) point.posY + 1; j++ )
            {
                var candidate = neighbors[ k++ ];
    
                candidate.posX = i;
                candidate.posY = j;
            }
        }

        // pick the candidate with the highest count, skipping counts of 0 and 7
        int maxFreeNeighbors = -1;
        
        for ( Vector2 candidate : neighbors )
        {
            if ( candidate.posX < 0 || candidate.posX > boardWidth - 1 || candidate.posY < 0 || candidate.posY > boardHeight - 1 )
            {
                continue;
            }
            
            if ( isOccupied != null && isOccupied[(int) candidate.posX][(int) candidate.posY] )
            {
                continue;
            }
    
            if ( isBlocked((int) candidate.posX, (int) candidate.posY) )
            {
                continue;
            }
            
            computeBlocked( (int) candidate.posX, (int) candidate.posY );
            
            int freeNeighborsCount = 0;

            // This counts false entries, which are the neighbours isBlocked reports as off-board
            // or transparent; the result runs from 0 to 8.
            for ( Boolean result : blocked )
            {
                if ( false == result ) ++freeNeighborsCount;
            }
            
            if ( freeNeighborsCount == 0 )
            {
                continue;
            }
            
            // with a count of 1, skip the candidate if any diagonal neighbour is blocked
            if ( freeNeighborsCount == 1 )
            {
                int x = (int) candidate.posX;
                int y = (int) candidate.posY;
                
                boolean diagonalBlocked = isBlocked(x - 1, y - 1)
                    || isBlocked(x + 1, y - 1)
                    || isBlocked(x + 1, y + 1)
                    || isBlocked(x - 1, y + 1);
                
                // A count-1 candidate survives only when its single blocked neighbour is
                // orthogonal.
                if ( diagonalBlocked )
                {
                    continue;
                }
            }
            
            if ( freeNeighborsCount == 7 )
            {
                continue;
            }
            
            // Counts of 8 are still accepted. The strict comparison keeps the first candidate in
            // scan order on a tie.
            if ( freeNeighborsCount > maxFreeNeighbors )
            {
                maxFreeNeighbors = freeNeighborsCount;
                
                best.posX = candidate.posX;
                best.posY = candidate.posY;
            }
        }

        // -1 works as the not-found mark because every accepted candidate lies inside the board,
        // where coordinates are never negative.
        return (best.posX == -1) ? null : best;
    }
    
    public final boolean isBlocked( int i, int j )
    {
        if (i < 0 || i > boardWidth - 1 || j < 0 || j > boardHeight - 1)
            return true;

        // Off-board cells count as blocked. Inside the board, a cell is blocked when its alpha is
        // 0: with boardWidth 100, cell (3,2) reads index 203.
        return Color.alpha(boardPixels[j * boardWidth + i]) == 0x00;
    }
}
