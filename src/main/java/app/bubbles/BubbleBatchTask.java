/*
 * Deferred batch step with two unrelated modes, fixed by which constructor ran. Mode 0 queues a
 * pop effect for each listed bubble, then a GridGrowTask mode 1 that calls dropEmptyRows with
 * next. Mode 1 forwards its four values to LevelBuilder.scheduleActions with the final flag false.
 */
package app.bubbles;

import animation.Action;
import animation.CallbackQueue;
import animation.PathMotion;

import app.flyer.FlyerGroup;
import app.flyer.LevelBuilder;
import app.tasks.UiUpdateTask;

import java.util.ArrayList;

public final class BubbleBatchTask implements Action {
	/**
	 * These fields are Object because the two constructors store different types. run casts them
	 * back according to mode, which only the constructors set, so the casts match.
	 */
	public final Object board;
	public final ArrayList bubbles;
	public final Object scheduler;
	public final Object next;

	public final int mode;

	public BubbleBatchTask(BubbleBoard board, ArrayList bubbles, CallbackQueue scheduler, UiUpdateTask next) {
		this.mode = 0;
		this.board = board;
		this.bubbles = bubbles;
		this.scheduler = scheduler;
		this.next = next;
	}

	public BubbleBatchTask(LevelBuilder board, FlyerGroup.FlyerView scheduler, ArrayList bubbles, PathMotion next) {
		this.mode = 1;
		this.board = board;
		this.scheduler = scheduler;
		this.bubbles = bubbles;
		this.next = next;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				BubbleBoard board = (BubbleBoard) this.board;
				ArrayList toPop = this.bubbles;
				CallbackQueue scheduler = (CallbackQueue) this.scheduler;
				Action next = (Action) this.next;

				// The bubbles are queued in list order with the same -1 delay, and the grid step
				// goes in after all of them.
				for (int i = 0; i < toPop.size(); i++) {
					final Bubble bubble = (Bubble) toPop.get(i);
					scheduler.schedule(-1, new BubblePopEffect(board, bubble, true, false));
				}

				scheduler.schedule(0L, new GridGrowTask(board, next, 1));
				break;
			}

			default: {
				LevelBuilder levelBuilder = (LevelBuilder) this.board;
				FlyerGroup.FlyerView flyer = (FlyerGroup.FlyerView) this.scheduler;
				ArrayList bubblesToPop = this.bubbles;
				PathMotion next = (PathMotion) this.next;

				levelBuilder.scheduleActions(flyer, bubblesToPop, next, false);
				break;
			}
		}
	}
}
