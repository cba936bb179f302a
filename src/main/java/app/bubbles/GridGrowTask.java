/*
 * Finishes a shot by resizing the grid if needed, then dropping empty rows. Mode 0 takes the
 * selected bubble's row and clears selectedBubble. If that row was the last one, it adds a row,
 * fills the row with new cells and refreshes the bubbles. Both modes end with dropEmptyRows(next).
 */
package app.bubbles;

import animation.Action;

import java.lang.reflect.Array;

public final class GridGrowTask implements Action {
    public final Action next;
	public final BubbleBoard board;
	public final int mode;

	public GridGrowTask(BubbleBoard board, Action next, int mode) {
		this.mode = mode;
		this.board = board;
		this.next = next;
	}

	@Override
    public void run() {
		switch (mode) {
		case 0:
	        BubbleBoard boardToGrow = board;
	        Action next = this.next;
	        // selectedBubble must still be set here; BoardRefreshTask mode 0 keeps it until this
	        // runs.
	        int selectedRow = boardToGrow.selectedBubble.row;
	        boardToGrow.selectedBubble = null;
	        // a bubble that landed on the last row adds a new row below it
	        if (selectedRow == boardToGrow.rows - 1) {
	            Bubble[][] oldGrid = boardToGrow.grid;
	            // rows is incremented before the column count is read, so an 8×10 grid becomes
	            // 9×10. The old rows are copied by reference, not rebuilt.
	            boardToGrow.grid = (Bubble[][]) Array.newInstance(Bubble.class, new int[] {++boardToGrow.rows, boardToGrow.columns});
	            for (int i = 0; i < boardToGrow.rows; i++) {
	                for (int j = 0; j < boardToGrow.columns; j++) {
	                    if (i < boardToGrow.rows - 1) {
	                        boardToGrow.grid[i][j] = oldGrid[i][j];
	                    } else if (BubbleBoard.isOdd(i) && j == 0) {
	                        continue;
	                    } else {
	                        boardToGrow.moveCount++;
	                        boardToGrow.grid[i][j] = new Bubble(boardToGrow, i, j, boardToGrow.circleTexture);
	                    }
	                }
	            }
	            boardToGrow.refreshBubbles();
	        }

	        boardToGrow.dropEmptyRows(next);
		    break;
	
		default:
			board.dropEmptyRows(this.next);
			break;
		}
	}
}
