/*
 * Cuts a horizontal strip image into frameCount equal-width frames and hands them out as
 * drawables. The strip is decoded once in the constructor; each frame bitmap is cut on its first
 * request and kept in frames, while every getFrame call wraps it in a new BitmapDrawable.
 */
package animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.base.AppActivity;

public final class SpriteSheet
{
	public Bitmap sheet;
	public Bitmap[] frames;
	public Context context;
	public int frameCount;
	public float frameHeight;
	public float frameWidth;
	
	public SpriteSheet(final AppActivity context, final int resId, final int frameCount) {
		this.sheet = null;
		this.frames = null;
		this.context = context;
		this.frameCount = frameCount;
		this.frames = new Bitmap[frameCount];
		this.frameHeight = (this.sheet = ViewUtils.decodeBitmapUnscaled(context, resId)).getHeight();
		// A 300 pixel strip with 4 frames gives 75; a fractional width is truncated when a frame
		// is cut.
		this.frameWidth = (float) this.sheet.getWidth() / frameCount;
	}
	
	public final BitmapDrawable getFrame(final int index) {
		final Resources resources = this.context.getResources();
		final int frameCount = this.frameCount;
		Bitmap bitmap;
		// The index wraps by frameCount: index 5 with 4 frames returns frame 1.
		if ((bitmap = this.frames[index % frameCount]) == null) {
			bitmap = Bitmap.createBitmap(this.sheet, (int)(this.frameWidth * (index % frameCount)), 0, (int)this.frameWidth, (int)this.frameHeight);
			this.frames[index % this.frameCount] = bitmap;
		}
		return new BitmapDrawable(resources, bitmap);
	}
}
