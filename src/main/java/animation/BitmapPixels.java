/*
 * Copies the pixels of the bitmap an ImageView shows into a flat ARGB array, row by row, so pixel
 * (x, y) sits at index y * width + x.
 */
package animation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class BitmapPixels
{
	public int width;
	public int height;
	public int[] pixels;

	public BitmapPixels(final ImageView imageView) {
		super();
		try {
			final Drawable drawable = imageView.getDrawable();
			if (drawable == null) {
				return;
			}
			// A drawable that is not a BitmapDrawable fails this cast and is only logged; then, as
			// with no drawable, the fields stay 0, 0 and null.
			final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			bitmap.getPixels(this.pixels = new int[bitmap.getWidth() * bitmap.getHeight()], 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		catch (Exception ex) {
			ViewUtils.logMessage(ex.toString());
		}
	}
}
