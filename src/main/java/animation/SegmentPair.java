/*
 * A line segment between two points it owns, with copying, resetting, moving the ends and
 * intersection with a second line given by two points. Constructors copy the coordinates, so later
 * changes to the argument vectors do not reach the segment. intersect writes its result into one
 * static scratch vector shared by every instance, so a caller must copy the point before any
 * SegmentPair intersects again.
 */
package animation;

public final class SegmentPair {

	public Vector2 startPoint;
	public Vector2 endPoint;

	/**
	 * Shared output of intersect; it is overwritten on each non-parallel call.
	 */
	public static Vector2 scratch = new Vector2();

	public SegmentPair() {

		this.startPoint = new Vector2();
		this.endPoint = new Vector2();
	}

	public SegmentPair(Vector2 start, Vector2 end) {

		this.startPoint = new Vector2();
		this.endPoint = new Vector2();
		this.setPoints(start.posX, start.posY, end.posX, end.posY);
	}

	public SegmentPair(float startX, float startY, float endX, float endY) {

		this.startPoint = new Vector2();
		this.endPoint = new Vector2();
		this.setPoints(startX, startY, endX, endY);
	}

	@Override
	public final SegmentPair clone() {

		// The constructor copies the coordinates again, so the clone never shares point objects
		// with this segment.
		Vector2 startCopy = new Vector2(this.startPoint);
		Vector2 endCopy = new Vector2(this.endPoint);

		return new SegmentPair(startCopy, endCopy);
	}

	// Returns the shared scratch vector holding the intersection point, or null when the lines are parallel
	// or, if bounded, the point lies outside either segment
	public final Vector2 intersect(Vector2 from, Vector2 to, boolean bounded) {

		float dx1 = this.endPoint.posX - this.startPoint.posX;
		float dx2 = to.posX - from.posX;
		float dy1 = this.endPoint.posY - this.startPoint.posY;
		float dy2 = to.posY - from.posY;
		float offsetX = this.startPoint.posX - from.posX;
		float offsetY = this.startPoint.posY - from.posY;
		float length1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
		float length2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

		// A zero-length segment makes the cosine NaN, but its zero cross product still returns
		// null below.
		float cosine = (dx1 * dx2 + dy1 * dy2) / (length1 * length2);
		// Parallel lines have a zero cross product below, even when the rounded cosine misses plus
		// or minus 1.
		if (Math.abs(cosine) == 1.0f || dy2 * dx1 - dx2 * dy1 == 0) {

			return null;
		}

		Vector2 hit = scratch;
		// t is the position of the hit along this segment, where 0 is the start and 1 is the end.
		// For example, (0,0)-(2,0) against (1,-1)-(1,1) gives t = (0*1 - 2*(-1)) / (2*2 - 0) =
		// 0.5, so the hit is (1,0).
		float t = (dx2 * offsetY - dy2 * offsetX) / (dy2 * dx1 - dx2 * dy1);
		hit.posX = this.startPoint.posX + dx1 * t;
		hit.posY = this.startPoint.posY + dy1 * t;

		double toStart = Math.sqrt((hit.posX - this.startPoint.posX) * (hit.posX - this.startPoint.posX) + (hit.posY - this.startPoint.posY) * (hit.posY - this.startPoint.posY));
		double toEnd = Math.sqrt((hit.posX - this.endPoint.posX) * (hit.posX - this.endPoint.posX) + (hit.posY - this.endPoint.posY) * (hit.posY - this.endPoint.posY));

		// A point lies on a segment when its distances to both ends add up to the segment's
		// length; a tolerance of 0.01 absorbs rounding.
		float along1 = (float) (toEnd + toStart);
		double toFrom = Math.sqrt((hit.posX - from.posX) * (hit.posX - from.posX) + (hit.posY - from.posY) * (hit.posY - from.posY));
		double toTo = Math.sqrt((hit.posX - to.posX) * (hit.posX - to.posX) + (hit.posY - to.posY) * (hit.posY - to.posY));

		float along2 = (float) (toTo + toFrom);
		if (bounded && (Math.abs(length1 - along1) > 0.01 || Math.abs(length2 - along2) > 0.01)) {

			return null;
		}

		return hit;
	}

	public final void setPoints(float startX, float startY, float endX, float endY) {

		this.startPoint.posX = startX;
		this.startPoint.posY = startY;
		this.endPoint.posX = endX;
		this.endPoint.posY = endY;
	}

	public final void nudge(float startAmount, float endAmount) {

		if (startAmount != 0.0f) {

			// The start moves first, so the end's move is measured against the start's new
			// position; zero amounts skip the call.
			this.startPoint.moveTowards(startAmount, this.endPoint);
		}
		if (endAmount != 0.0f) {

			this.endPoint.moveTowards(endAmount, this.startPoint);
		}
	}

	@Override
	public final String toString() {

		return this.startPoint.toIntString() + " " + this.endPoint.toIntString();
	}
}
