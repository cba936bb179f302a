/*
 * Bundles an activity with a sprite sheet built from a resource id and frame count, keeping the
 * count for timing a full cycle.
 */
package animation;

import android.app.Activity;

import app.base.AppActivity;

public final class SpawnContext {

	public Activity activity;
	public SpriteSheet sheet;
	public int count;

	public SpawnContext(AppActivity appActivity, int sheetId, int count) {

		this.count = count;
		this.activity = appActivity;
		this.sheet = new SpriteSheet(appActivity, sheetId, count);
	}
}
