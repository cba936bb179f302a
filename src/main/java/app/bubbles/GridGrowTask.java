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
	        BubbleBoard b1 = board;
	        Action next = this.next;
	        // The row must be read before selectedBubble is cleared. selectedBubble must not be
	        // null here.
	        int selectedRow = b1.selectedBubble.row;
	        b1.selectedBubble = null;
	        // a bubble that landed on the last row adds a new row below it
	        if (selectedRow == b1.rows - 1) {
	            Bubble[][] oldGrid = b1.grid;
	            // The grid grows by exactly one row. Old rows are copied by reference.
	            b1.grid = (Bubble[][]) Array.newInstance(Bubble.class, new int[] {++b1.rows, b1.columns});
	            for (int i = 0; i < b1.rows; i++) {
	                for (int j = 0; j < b1.columns; j++) {
	                    if (i < b1.rows - 1) {
	                        b1.grid[i][j] = oldGrid[i][j];
	                    } else if (BubbleBoard.isOdd(i) && j == 0) {
	                        continue;
	                    } else {
	                        // moveCount rises once per cell created in the new row.
	                        b1.moveCount++;
	                        b1.grid[i][j] = new Bubble(b1, i, j, b1.circleTexture);
	                    }
	                }
	            }
	            b1.refreshBubbles();
	        }

	        // Both modes end by dropping empty rows, which then runs next.
	        b1.dropEmptyRows(next);
		    break;
	
		default:
			board.dropEmptyRows(this.next);
			break;
		}
	}
}
