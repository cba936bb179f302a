/*
 * Geometry helpers for Vector2 points: segment intersection built on orientation tests, a
 * separating-axis check on one polygon's edge normals, a vertical gap measure after rotating two
 * point sets, and a buffer that saves and restores point arrays. The static scratch vectors are
 * shared by all callers, and separatingAxisFound overwrites tmpVector on every call.
 */
package animation;

public final class GeometryUtils
{
	public static Vector2[] pathsA = new Vector2[4];
	public static Vector2[] pathsB = new Vector2[4];
	public static Vector2 tmpVector = new Vector2();
	public static Vector2 tmpVectorB = new Vector2();
	public static PointPathBuffer savedPathA = new PointPathBuffer();
	public static PointPathBuffer savedPathB = new PointPathBuffer();
	public static Vector2 tmpPoint = new Vector2();
	public static Vector2[] tmpPoints = {new Vector2(), new Vector2()};
	
	public static boolean segmentsIntersect(Vector2 p1, Vector2 q1, Vector2 p2, Vector2 q2)
	{
		int o1 = orientation(p1, q1, p2);
		int o2 = orientation(p1, q1, q2);
		int o3 = orientation(p2, q2, p1);
		int o4 = orientation(p2, q2, q1);
		
		// General case: each segment's endpoints lie on opposite sides of the other's line; the
		// remaining checks catch collinear endpoints that touch.
		if (o1 != o2 && o3 != o4)
			return true;
		
		if (o1 == 0 && onSegment(p1, p2, q1))
			return true;
		
		if (o2 == 0 && onSegment(p1, q2, q1))
			return true;
		
		if (o3 == 0 && onSegment(p2, p1, q2))
			return true;
		
		return o4 == 0 && onSegment(p2, q1, q2);
	}
	
	public static float polygonGap(Vector2[] a, Vector2[] b, Vector2 origin, float angle)
	{
		Vector2.rotatePoints(origin, angle, a);
		Vector2.rotatePoints(origin, angle, b);
		
		float aMin = Float.POSITIVE_INFINITY;
		float bMax = Float.NEGATIVE_INFINITY;
		
		for (Vector2 current : a)
			if (current.posY < aMin)
				aMin = current.posY;
		for (Vector2 current : b)
			if (current.posY > bMax)
				bMax = current.posY;
		
		// Returns the overlap along y: a lowest at 5 and b highest at 7 give 2, while a lowest at
		// 7.5 gives infinity; the 0.0001 tolerance keeps touching sets at a gap near zero.
		if (aMin > bMax + 0.0001f)
			return Float.POSITIVE_INFINITY;
		
		return bMax - aMin;
	}
	
	// Only the edge normals of pathA are tested as axes
	public static boolean separatingAxisFound(Vector2[] pathA, Vector2[] pathB)
	{
		for (int i1 = 0; i1 < pathA.length; i1++)
		{
			int i2 = (i1 + 1) % pathA.length;
			Vector2 p1 = pathA[i1];
			Vector2 p2 = pathA[i2];
			
			// Edge normal (dy, -dx), not normalised, since only the order of projections is
			// compared.
			tmpVector.posX = p2.posY - p1.posY;
			tmpVector.posY = p1.posX - p2.posX;
			
			float minA = Float.POSITIVE_INFINITY;
			float maxA = Float.NEGATIVE_INFINITY;
			
			float minB = Float.POSITIVE_INFINITY;
			float maxB = Float.NEGATIVE_INFINITY;
			
			for (Vector2 test : pathB)
			{
				final float projected = tmpVector.posX * test.posX +
					tmpVector.posY * test.posY;
				
				if (projected < minB) minB = projected;
				if (projected > maxB) maxB = projected;
			}
			
			for (Vector2 current : pathA)
			{
				final float projected = tmpVector.posX * current.posX +
					tmpVector.posY * current.posY;
				
				if (projected < minA) minA = projected;
				if (projected > maxA) maxA = projected;
			}
			
			// Touching intervals count as overlapping, so true means a strict gap on this axis.
			if (maxB < minA || maxA < minB)
				return true;
		}
		
		return false;
	}
	
	public static boolean onSegment(Vector2 p, Vector2 q, Vector2 r)
	{
		return (q.posX <= Math.max(p.posX, r.posX) &&
			q.posX >= Math.min(p.posX, r.posX) &&
			q.posY <= Math.max(p.posY, r.posY) &&
			q.posY >= Math.min(p.posY, r.posY));
	}
	
	public static int orientation(Vector2 p, Vector2 q, Vector2 r)
	{
		// Sign of the cross product, with exactly 0 meaning collinear; p(0,0), q(1,0), r(1,1)
		// gives -1 and so 2.
		float v = (q.posY - p.posY) * (r.posX - q.posX) -
			(q.posX - p.posX) * (r.posY - q.posY);
		
		if (v == 0f) return 0;
		else return (v > 0f) ? 1 : 2;
	}
	
	public static final class PointPathBuffer
	{
		public Vector2[] buffer = null;
		
		public void save(Vector2[] points)
		{
			// Existing vectors are reused when the buffer is large enough, so a longer buffer
			// keeps its old trailing entries.
			if (buffer != null && buffer.length >= points.length)
			{
				for (int i = 0; i < points.length; i++)
				{
					buffer[i].set(points[i]);
				}
			}
			else
			{
				Vector2[] copy = new Vector2[points.length];
				for (int i = 0; i < points.length; i++)
				{
					copy[i] = new Vector2(points[i]);
				}
				buffer = copy;
			}
		}
		
		/**
		 * save must have been called first with at least points.length points, or this throws.
		 */
		public void restore(Vector2[] points)
		{
			for (int i = 0; i < points.length; i++)
			{
				points[i].set(buffer[i]);
			}
		}
	}
}
