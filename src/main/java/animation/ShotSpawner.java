/*
 * Spawns looping animated sprites from a sprite sheet at given positions. It reuses the first
 * hidden child of a parent sprite node and asks the node for a duplicate only when every child is
 * visible. Each spawn resets the frame index and start time, then schedules a ViewAnimTask for
 * after one full cycle of the animation.
 */
package animation;

import android.app.Activity;
import android.view.View;

import app.flyer.ViewAnimTask;
import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;

public final class ShotSpawner {

	public Activity activity;
	public SpriteNode sprites;
	public int frameDuration;
	public boolean pinned;
	public float scale;
	public SpawnContext spawnContext;

	public ShotSpawner(ActivityTestingGalaxyShooter activityTestingGalaxyShooter, SpriteNode sprites, int sheetId, int frameCount, int frameDuration, float scale, boolean pinned) {

		this.activity = activityTestingGalaxyShooter;
		this.sprites = sprites;
		this.spawnContext = new SpawnContext(activityTestingGalaxyShooter, sheetId, frameCount);
		this.frameDuration = frameDuration;
		this.scale = scale;
		this.pinned = pinned;
	}

	public void spawnShot(Vector2 position) {

		SpriteSheet sheet = spawnContext.sheet;
		// The frame size is multiplied by scale. For example, a 32x48 frame at scale 1.5 gives a 48x72
		// sprite.
		float w = sheet.frameWidth * scale;
		float h = sheet.frameHeight * scale;
		SpriteNode sprite = null;

		// Reuse the first child that is currently not visible
		for (int index = 0; index < sprites.getChildCount(); ++index) {

			SpriteNode child = sprites.getChild(index);
			boolean visible = child.visibility == View.VISIBLE;

			if (!visible) {

				// The first hidden child is taken, so earlier children are reused first.
				sprite = child; break;
			}
		}

		if (sprite == null) {

			sprite = sprites.duplicate();
		}

		sprite.setSize(w, h);
		sprite.setX(position.posX);

		// A pinned sprite has its transform's y set directly, with the given y as its vertical
		// centre; otherwise the given y goes through setY.
		if (pinned) {

			sprite.transform.position.posY = position.posY - sprite.height * 0.5f;
		}
		else {

			sprite.setY(position.posY);
		}

		sprite.visibility = View.VISIBLE;
		sprite.name = "sprite1";
		sprite.animation = spawnContext;
		sprite.drawable = null;
		sprite.frameIndex = 0;
		sprite.startTime = System.currentTimeMillis();
		sprite.frameDuration = this.frameDuration;
		sprite.looping = true;

		// One cycle lasts frameDuration times the frame count; for example, 50 ms and 8 frames
		// give 400 ms.
		ViewUtils.runDelayed(frameDuration * spawnContext.count, new ViewAnimTask(3, sprite));
	}
}
