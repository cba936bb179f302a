/*
 * Handles one spawned bubble group of a BubbleSpawner. Case 0 selects the preset index stored in
 * the group's tag, or Missile03 once engine elapsed minus startTime exceeds 40000. It gives that
 * preset the next colour from the spawner's cycle and moves its centre 150 above the group's
 * centre. It then plays a swoosh and schedules ParticleRemoveTask 50 later to drop the group. Any
 * other caseId marks the hint as shown and makes the group fully opaque, but only if it is
 * visible.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import animation.Action;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

public final class ParticleSpawnTask
		implements Action {

	public final ActivityTestingParticleSystem.BubbleSpawner owner;
	public final ViewGroup group;
	public final int caseId;

	public ParticleSpawnTask(ActivityTestingParticleSystem.BubbleSpawner owner,ViewGroup group,int caseId) {
		this.caseId   = caseId;
		this.owner    = owner;
		this.group    = group;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0: {
				ActivityTestingParticleSystem.BubbleSpawner spawner = this.owner;
				ViewGroup group = this.group;
				// The group's tag must hold an Integer preset index.
				spawner.owner.presetPos = (Integer) group.getTag();
				if (ActivityTestingParticleSystem.engine.elapsed - ActivityTestingParticleSystem.engine.startTime > 40000) {
					ActivityTestingParticleSystem activity = spawner.owner;
					ParticlePresets.PresetInfo info = activity.getPresets().presetsByName.get("Missile03");
					activity.presetPos = info == null ? -1 : info.presetIndex;
				}
				ParticlePresets presets = spawner.owner.getPresets();
				// pos is read after the optional Missile03 override, so the colour goes to
				// whichever preset was finally chosen.
				int pos = spawner.owner.presetPos;
				// take the next colour from the cycle and advance it
				ActivityTestingParticleSystem.ArrayHolder<Integer> cycle = spawner.colorSequence;
				Object[] items = cycle.items;
				int index = cycle.index;
				Object item = items[index];
				// For example, with three colours and index at 2, items[2] is used and index wraps
				// to 0.
				cycle.index = (index + 1) % items.length;
				int color = (Integer) item;
				presets.presetList.get(pos).color = color;
				ParticlePresets presets1 = spawner.owner.getPresets();
				int pos1 = spawner.owner.presetPos;
				int x = (int) ViewUtils.getCenterPoint(group).posX;
				// Example: a group centred at (300, 800) moves the preset centre to (300, 650).
				int y = (int) (ViewUtils.getCenterPoint(group).posY - 150.0F);
				Vector2 position = presets1.presetList.get(pos1).center;
				position.posX = x;
				position.posY = y;
				// Removal is scheduled after the preset has been positioned from the group. The
				// group is therefore still present for getCenterPoint, and its usedPositions entry
				// is freed only afterwards.
				ViewUtils.runDelayed(50,new ParticleRemoveTask(spawner,group));
				ActivityTestingParticleSystem.engine.sounds.playDefault(ParticlePresets.swoosh01SoundId);
				break;
			}
			default: {
				View view = this.group;
				// A hidden group is left alone: hintShown and alpha stay as they were.
				if (ViewUtils.isVisible(view)) {
					this.owner.owner.hintShown = true;
					view.setAlpha(1.0F);
				}
				break;
			}
		}
	}
}
