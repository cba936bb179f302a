package app.tasks;

import android.view.ViewGroup;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

/**
 * Removes a spawned bubble view and its entry in the spawner's usedPositions.
 */
public final class ParticleRemoveTask
		implements Action {

	public final ActivityTestingParticleSystem.BubbleSpawner owner;
	public final ViewGroup group;

	public ParticleRemoveTask(ActivityTestingParticleSystem.BubbleSpawner owner,ViewGroup group) {
		this.owner    = owner;
		this.group    = group;
	}

	@Override public final void run() {
		ViewUtils.removeFromParent(this.group,true);
		// The group's centre x is its slot in usedPositions.
		owner.usedPositions.remove((int) ViewUtils.getCenterX(this.group));
	}
}
