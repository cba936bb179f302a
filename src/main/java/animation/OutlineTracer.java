/*
 * Traces the outer edge of the opaque shape in an ImageView's bitmap and returns it as a polygon
 * in view coordinates, centred on the view's middle. traceOutline copies the pixels into the
 * shared fields, picks a starting edge pixel, then repeatedly asks nextPoint for an unvisited
 * neighbouring edge pixel; both rely on fillNeighbors writing the shared neighbors array and on
 * isTransparent reading pixels. The walk is thinned with removeCollinear and removeClose, then
 * scaled, shifted and reversed. isTransparent, fillNeighbors and nextPoint need pixels and the
 * image size set first.
 */
package animation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class OutlineTracer
{
	public float viewWidth;
	public float viewHeight;
	public int imageWidth;
	public int imageHeight;
	public int[] pixels;
	/**
	 * Scratch output of fillNeighbors, overwritten on each call; traceOutline and nextPoint read
	 * it right after filling it.
	 */
	public boolean[] neighbors;
	public Vector2[] neighborBuffer;

	public OutlineTracer() {
		super();
		this.neighbors = new boolean[8];
		this.neighborBuffer = null;
	}

	public final Vector2[] traceOutline(final ImageView imageView) {
		try {
			final Drawable drawable = imageView.getDrawable();
			if (drawable == null) {
				return null;
			}
			this.viewWidth = ViewUtils.getViewWidth(imageView);
			this.viewHeight = ViewUtils.getViewHeight(imageView);
			final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			this.imageWidth = bitmap.getWidth();
			this.imageHeight = bitmap.getHeight();
			bitmap.getPixels(this.pixels = new int[bitmap.getWidth() * bitmap.getHeight()], 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			final ArrayList<Vector2> outline = new ArrayList<Vector2>();
			final boolean[][] visited = (boolean[][])Array.newInstance(Boolean.TYPE, this.imageWidth, this.imageHeight);
			Vector2 point = null;
			for (int i = 0; i < this.imageHeight; ++i) {
				for (int j = 0; j < this.imageWidth; ++j) {
					// an edge pixel is opaque and has both opaque and transparent neighbours
					boolean isEdge = false;
					if (!this.isTransparent(j, i)) {
						this.fillNeighbors(j, i);
						boolean allOpaque = true;
						for (final boolean neighbor : this.neighbors) {
							if (!neighbor) {
								allOpaque = false;
								break;
							}
						}
						if (!allOpaque) {
							boolean allTransparent = true;
							for (final boolean neighbor : this.neighbors) {
								if (neighbor) {
									allTransparent = false;
									break;
								}
							}
							isEdge = !allTransparent;
						}
					}
					if (isEdge) {
						point = new Vector2(j, i);
						// This break leaves only the column loop; later rows keep scanning, so
						// point ends as the leftmost edge pixel of the lowest row that has one.
						break;
					}
				}
			}
			if (point != null) {
				// With no visited grid this first step may choose the start pixel itself; after
				// that each chosen pixel is marked before the next call, so the walk never returns
				// to a marked pixel and stops once nextPoint finds no candidate.
				point = this.nextPoint(point, null);
			}
			while (point != null) {
				visited[(int)point.posX][(int)point.posY] = true;
				outline.add(point);
				point = this.nextPoint(point, visited);
			}
			// Drops points in line, then runs of points within 6 of each other, then points left
			// in line by that thinning.
			final ArrayList<Vector2> collinear = removeCollinear(removeClose(removeCollinear(outline)));
			final Vector2[] points = new Vector2[collinear.size()];
			int index = 0;
			for (final Vector2 outlinePoint : collinear) {
				points[index] = outlinePoint;
				++index;
			}
			// Example: a 200 by 100 bitmap in a 100 by 100 view gives scaleX 0.5 and scaleY 1;
			// pixel (150, 40) becomes (75, 40), and the shift below moves it to (25, -10).
			final float scaleX = this.viewWidth / this.imageWidth;
			final float scaleY = this.viewHeight / this.imageHeight;
			for (int length = points.length, k = 0; k < length; ++k) {
				final Vector2 scaled = points[k];
				scaled.posX *= scaleX;
				scaled.posY *= scaleY;
			}
			for (int length = points.length, k = 0; k < length; ++k) {
				final Vector2 shifted = points[k];
				shifted.posX = (float)(shifted.posX - this.viewWidth * 0.5);
				shifted.posY = (float)(shifted.posY - this.viewHeight * 0.5);
			}
			for (int half = points.length / 2, k = 0; k < half; ++k) {
				final int opposite = points.length - 1 - k;
				final Vector2 swapped = points[k];
				points[k] = points[opposite];
				points[opposite] = swapped;
			}
			return points;
		}
		catch (Exception ex) {
			ViewUtils.logMessage(ex.toString());
			return null;
		}
	}

	/**
	 * True when the points differ by more than 6 on either axis: (0,0) to (6,6) is not distant,
	 * (0,0) to (7,0) is.
	 */
	public static boolean isDistant(final Vector2 first, final Vector2 second) {
		return Math.abs(second.posX - first.posX) > 6.0f || Math.abs(second.posY - first.posY) > 6.0f;
	}

	/**
	 * Thins runs of small steps: while consecutive points stay within 6, points are skipped until
	 * one gets more than 6 from where the run began (anchor), so unit steps from x 0 to 14 keep x
	 * 0, 7 and 14. After a large jump the last skipped point is added before the far one. Lists of
	 * two or fewer come back as the same list.
	 */
	public static ArrayList removeClose(final ArrayList list) {
		final ArrayList result = new ArrayList();
		if (list.size() <= 2) {
			return list;
		}
		result.add(list.get(0));
		Vector2 anchor = null;
		for (int i = 1; i < list.size(); ++i) {
			final Vector2 current = (Vector2) list.get(i);
			final Vector2 previous = (Vector2) list.get(i - 1);
			if (isDistant(current, previous)) {
				if (anchor != null) {
					result.add(previous);
					anchor = null;
				}
				result.add(current);
			}
			else {
				if (anchor == null) {
					anchor = previous;
				}
				if (!isDistant(current, anchor)) {
					continue;
				}
				result.add(current);
				anchor = null;
			}
		}
		return result;
	}

	/**
	 * Keeps the first and last points and drops each middle point whose step to the next point has
	 * exactly the same dx/dy ratio as the step into it from the last kept point; when that step
	 * runs along one row, the next point must be on that row. Example: (0,0), (1,1), (2,2) keeps
	 * (0,0) and (2,2).
	 */
	public static ArrayList removeCollinear(final ArrayList list) {
		final ArrayList result = new ArrayList();
		if (list.size() <= 2) {
			return list;
		}
		Vector2 start = (Vector2) list.get(0);
		Vector2 middle = (Vector2) list.get(1);
		result.add(start);
		for (int i = 2; i < list.size(); ++i) {
			final Vector2 end = (Vector2) list.get(i);
			boolean collinear;
			if (middle.posY == start.posY) {
				collinear = (end.posY == start.posY);
			}
			else {
				final float slope = (middle.posX - start.posX) / (middle.posY - start.posY);
				collinear = (Math.abs((end.posX - middle.posX) / (end.posY - middle.posY) - slope) <= 0.0f);
			}
			if (!collinear) {
				result.add(middle);
				start = middle;
			}
			middle = end;
		}
		result.add(middle);
		return result;
	}

	/**
	 * Fills neighbors clockwise from the top-left: 0 top-left, 1 top, 2 top-right, 3 right, 4
	 * bottom-right, 5 bottom, 6 bottom-left, 7 left; true means opaque, and pixels outside the
	 * image count as transparent.
	 */
	public final void fillNeighbors(final int x, final int y) {
		(this.neighbors)[0] = !this.isTransparent(x - 1, y - 1);
		(this.neighbors)[1] = !this.isTransparent(x, y - 1);
		(this.neighbors)[2] = !this.isTransparent(x + 1, y - 1);
		(this.neighbors)[3] = !this.isTransparent(x + 1, y);
		(this.neighbors)[4] = !this.isTransparent(x + 1, y + 1);
		(this.neighbors)[5] = !this.isTransparent(x, y + 1);
		(this.neighbors)[6] = !this.isTransparent(x - 1, y + 1);
		(this.neighbors)[7] = !this.isTransparent(x - 1, y);
	}

	/**
	 * Scans the 3x3 block including the point itself and returns a new point at the in-bounds,
	 * opaque, unvisited pixel with the most transparent neighbours, ignoring counts of 0 and 7 and
	 * a lone transparent corner; returns null when no pixel qualifies.
	 */
	public final Vector2 nextPoint(final Vector2 point, final boolean[][] visited) {
        final Vector2 best = new Vector2(-1.0f, -1.0f);
        if (this.neighborBuffer == null) {
            this.neighborBuffer = new Vector2[9];
            for (int i = 0; i < this.neighborBuffer.length; i++) {
                this.neighborBuffer[i] = new Vector2();
            }
        }
        // the 3x3 block around the point, column by column
        int slot = 0;
        for (int x = (int) point.posX - 1; x <= (int) point.posX + 1; ++x) {
            for (int y = (int) point.posY - 1; y <= (int) point.posY + 1; ++y) {
                final Vector2 candidate = this.neighborBuffer[slot];
                candidate.posX = x;
                candidate.posY = y;
                ++slot;
            }
        }
        int bestCount = -1;
        for (final Vector2 candidate : this.neighborBuffer) {
            final int x = (int) candidate.posX;
            final int y = (int) candidate.posY;
            if (x < 0 || x > this.imageWidth - 1 || y < 0 || y > this.imageHeight - 1) {
                continue;
            }
            if ((visited != null && visited[x][y]) || this.isTransparent(x, y)) {
                continue;
            }
            this.fillNeighbors(x, y);
            int transparentCount = 0;
            for (final boolean neighbor : this.neighbors) {
                if (!neighbor) {
                    ++transparentCount;
                }
            }
            if (transparentCount == 0) {
                continue;
            }
            if (transparentCount == 1) {
                // skip points whose only transparent neighbour is a corner
                if (this.isTransparent(x - 1, y - 1) || this.isTransparent(x + 1, y - 1)
                        || this.isTransparent(x + 1, y + 1) || this.isTransparent(x - 1, y + 1)) {
                    continue;
                }
            }
            // Strict > keeps the first candidate in column-by-column order on ties.
            if (transparentCount != 7 && transparentCount > bestCount) {
                best.posX = candidate.posX;
                best.posY = candidate.posY;
                bestCount = transparentCount;
            }
        }
        // Valid columns are at least 0, so -1 still here means nothing qualified.
        if (best.posX == -1.0f) {
            return null;
        }
        return best;
    }

	/**
	 * Coordinates outside the image count as transparent, so shapes touching the border still get
	 * edge pixels there; inside, only alpha 0 is transparent and any other alpha counts as opaque.
	 */
	public final boolean isTransparent(final int x, final int y) {
		if (x >= this.imageWidth || y >= this.imageHeight || x < 0 || y < 0) {
			return true;
		}
		return Color.alpha(this.pixels[this.imageWidth * y + x]) == 0;
	}
}
