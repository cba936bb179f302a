package app.bubbles;

import android.app.Activity;
import android.content.Intent;

import animation.IntHolder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * This class has two roles. As a callback, owner is a BubbleBoard, payload an int[] of kind ids
 * and context an IntHolder cursor. As a listener, owner is a Task, payload a ReviewManager and
 * context an Activity.
 */
public final class PlayDialogTask implements BubbleBoard.BubbleCallback, OnCompleteListener<ReviewInfo> {
	public final Object owner;
	public final Object payload;
	public final Object context;

	public PlayDialogTask(Object owner, Object payload, Object context) {
		this.owner = owner;
		this.payload = payload;
		this.context = context;
	}

    @Override
    public void apply(Bubble bubble) {
        BubbleBoard board = (BubbleBoard) this.owner;
        int[] bubbleIdMap = (int[]) this.payload;
        IntHolder iterator = (IntHolder) context;

        // The cursor is advanced before reading, so a cursor at -1 reads entry 0 first. An id of
        // -1 keeps the bubble's current kind.
        int tempValue = bubbleIdMap[++iterator.value];
        if (tempValue != -1) {
            bubble.assignInfo(board.activity.bubblesById.get(tempValue));
        }
    }
    
    
	@Override
	public void onComplete(Task<ReviewInfo> completed) {
		Task<ReviewInfo> self = (Task<ReviewInfo>) this.owner;
		ReviewManager client = (ReviewManager) this.payload; 
		Activity activity = (Activity) this.context;
		boolean successful;
		successful = self.isSuccessful();
        // If the task failed or is unfinished, nothing is launched.
        if (successful) {

            client.launchReviewFlow(activity, self.getResult());
        }

	}
}
