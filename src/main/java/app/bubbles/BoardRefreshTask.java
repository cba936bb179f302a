/*
 * Runs one of two follow-ups after a shot, chosen by mode. Mode 0 clears the selected bubble's
 * ring and, 300 ms later, runs GridGrowTask mode 0, which still needs that selectedBubble. Any
 * other mode floods out from every settled top-row bubble and gathers the bubbles not reached. It
 * then schedules a BubbleBatchTask to pop them, with a UiUpdateTask wrapping next as the
 * continuation.
 */
package app.bubbles;

import animation.Action;
import animation.CallbackQueue;

import app.tasks.UiUpdateTask;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

public final class BoardRefreshTask implements Action {
    public final Action next;
	public final BubbleBoard board;
	public final CallbackQueue scheduler;
	
	public final int mode;

	public BoardRefreshTask(BubbleBoard board, CallbackQueue scheduler, Action next, int mode) {
		this.mode = mode;
		this.board = board;
		this.scheduler = scheduler;
		this.next = next;
	}

	@Override
    public void run() {
		switch (mode) {
		case 0: {
			BubbleBoard board = this.board;
			CallbackQueue queue = scheduler;
			Action next = this.next;

	        // Only the flag is cleared; selectedBubble itself must stay set, because GridGrowTask
	        // mode 0 reads its row.
	        board.selectedBubble.selected = false;
	        queue.schedule(300L, new GridGrowTask(board, next, 0));
	        break;
		}

	    default: {
			BubbleBoard board = this.board;
			CallbackQueue queue = scheduler;
			Action next = this.next;

			UiUpdateTask update = new UiUpdateTask(board, 2, next);
			// gather everything reachable from the top row, then schedule the rest for removal
			AbstractCollection connected = new HashSet<>();
			for (int i = 0; i < board.columns; i++) {
				if (board.grid[0][i].isSettled()) {
					Bubble top = board.grid[0][i];
					ArrayList<Bubble> list = new ArrayList<>();
					list.add(top);
					HashSet<Bubble> set = new HashSet<>();
					set.add(top);
					// list and set are both seeded with top so the flood starts from it. Merging
					// every flood into one HashSet drops bubbles reached from several top cells.
					board.collectConnected(top, false, list, set);
					connected.addAll(list);
				}
			}
			ArrayList remaining = new ArrayList<>();
			board.forEachBubble(1, new BubbleVisitor(connected, 1, remaining));
			queue.schedule(0L, new BubbleBatchTask(board, remaining, queue, update));
			break;
		}
		}
	}
}
