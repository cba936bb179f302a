package app.bubbles;

import android.app.Activity;
import android.content.Intent;

import animation.IntHolder;

import app.playdialog.Client;
import app.playdialog.Request;
import app.playdialog.ResultReceiver;
import app.playtasks.PendingTask;
import app.playtasks.ResultListener;
import app.playtasks.TaskCompletion;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

/**
 * This class has two roles. As a callback, owner is a BubbleBoard, payload an int[] of kind ids
 * and context an IntHolder cursor. As a listener, owner is a PendingTask, payload a Client and
 * context an Activity.
 */
public final class PlayDialogTask implements BubbleBoard.BubbleCallback, ResultListener {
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
            bubble.assignInfo(board.activity.kinds.outer.bubbleKinds.get(tempValue));
        }
    }
    
    
	@Override
	public void launch() {
		PendingTask self = (PendingTask) this.owner;
		Client client = (Client) this.payload; 
		Activity activity = (Activity) this.context;
		boolean successful;
		// Completion and exception are read together under the task lock.
		synchronized (self.lock) {
			successful = self.complete && self.exception == null;
		}
        // If the task failed or is unfinished, nothing is launched.
        if (successful) {

            Request pts = (Request) self.getResult();

            PendingTask t1;
            // A no-op request needs no dialog. It gets a task already completed with a null
            // result.
            if (pts.isNoOp()) {
                t1 = new PendingTask<>();
                synchronized (t1.lock) {
                    t1.checkNotComplete();
                    t1.complete = true;
                    t1.result = null;
                }
                // Listeners are flushed outside the lock.
                t1.listeners.flush(t1);
            } else {
                // The wrapper activity shows the confirmation intent. The result receiver
                // completes completition's task on client.handler.
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", pts.getIntent());
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletion completition = new TaskCompletion<>();
                intent.putExtra("result_receiver", new ResultReceiver(client.handler, completition));
                activity.startActivity(intent);

                t1 = completition.task;
            }

            // The same listener is attached whichever path produced t1.
            t1.addListener(new android.support.v4.media.a_2());
        }

	}
}
