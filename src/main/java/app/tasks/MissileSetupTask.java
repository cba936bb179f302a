/*
 * Three unrelated deferred actions chosen by caseId, with payload cast per case. Case 0 prepares a
 * particle spawner with a random background bitmap and a four-entry list of Missile presets. Case
 * 1 tells the level map's adapter that an item was inserted at position value. Any other caseId
 * launches a ShotBall and reschedules itself with the same delay.
 */
package app.tasks;

import android.graphics.Bitmap;

import animation.Action;
import animation.ViewUtils;

import app.board.Prefs;
import app.board.ShotBall;
import app.bubbles.LevelMap;
import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class MissileSetupTask
		implements Action {

	public final Object payload;
	/**
	 * Its meaning depends on the case: the spawner's maxCount, the inserted adapter position, or
	 * the delay between ShotBall runs.
	 */
	public final int value;
	public final int caseId;

	public MissileSetupTask(int value,int caseId,Object payload) {
		this.caseId   = caseId;
		this.payload  = payload;
		this.value    = value;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0:
				final ActivityTestingParticleSystem.BubbleSpawner spawner = (ActivityTestingParticleSystem.BubbleSpawner)
				payload;
				int value = this.value;
				final ActivityTestingParticleSystem passed = spawner.owner;
				{

					passed.hintShown = true;
					spawner.maxCount = value;

					ParticlePresets.PresetInfo bitmapPreset = passed.getPresets().presetsByName.get("PlaceBitmap");
					int posOfBitmapPreset = (bitmapPreset == null) ? -1 : bitmapPreset.presetIndex;
					int chosenId = ViewUtils.randomItem(
							R.drawable.bg04,
							R.drawable.bg05,
							R.drawable.bg06,
							R.drawable.bg07,
							R.drawable.bg08);
					Bitmap image = ViewUtils.drawableToBitmap(spawner.owner,chosenId);

					// The chosen bitmap goes onto the PlaceBitmap preset, and that preset becomes
					// the active presetPos.
					passed.getPresets().presetList.get(posOfBitmapPreset).bitmap = image;
					passed.presetPos = posOfBitmapPreset;
					passed.getPresets().sounds.play(ParticlePresets.swoosh01SoundId,0.6f);
					int i, j;

					// sequence holds the presetList indices of every preset whose name starts with
					// "Missile", in list order.
					final ArrayList<Integer> sequence = new ArrayList<Integer>();
					for (i = 0; i < passed.getPresets().presetList.size(); i++) {
						if (passed.getPresets().presetList.get(i).presetName.startsWith("Missile")) {
							sequence.add(Integer.valueOf(i));
						}
					}
					spawner.presetIndices = new ArrayList<Integer>();
					// four missiles starting at a stored offset; the last one goes to the front
					int first = Prefs.getPlayCount() % sequence.size();
					// Example: with 5 Missile presets and a play count of 7, first is 2 and j runs
					// from 2 to 5. sequence[2], [3] and [4] are appended, then sequence[0] is
					// inserted at the front, giving [s0, s2, s3, s4]. With fewer than four Missile
					// presets the indices wrap and repeat.
					int last = first + 4;
					j = first;
					while (j < last) {
						int idx = j % sequence.size();
						if (j != last - 1) {
							int k = (Integer)sequence.get(idx);
							spawner.presetIndices.add(k);
						} else {
							int k = sequence.get(idx);
							spawner.presetIndices.add(0, k);
						}
						++j;
					}
					// spawn is called only after maxCount, the bitmap preset and presetIndices are
					// all in place.
					spawner.spawn();
				}
				break;
			case 1:
				((LevelMap) payload).levelAdapter.recyclerView.getAdapter().notifyItemInserted(this.value);
				break;
			default:
				ShotBall shotBall = (ShotBall) payload;
				// Reschedules itself every value while the ball runs. Setting active ends the
				// chain at the next run.
				if (!shotBall.active) {
					shotBall.launch();
					// Each run queues a fresh task with caseId 2 and the same ball and delay.
					ViewUtils.runDelayed(this.value,new MissileSetupTask(this.value,2,shotBall));
				}
				break;
		}
	}
}
