package animation;

public final class VectorMath {

	public static Vector2 scratch;

	static {

		new Vector2();
		new Vector2();
		new Vector2();
		scratch = new Vector2();
	}

	public VectorMath() {

	}

	/**
	 * Returns a shared temporary vector, so callers must copy it before the next call. A
	 * zero-length from yields Vector2.ZERO.
	 */
	public static Vector2 rotateToward(Vector2 from, Vector2 to) {

		float length = (float)Math.sqrt(from.posX * from.posX + from.posY * from.posY);
		if (length == 0) {

			return Vector2.ZERO;
		}

		// Within 90 degrees, the result is the normalized sum of both unit vectors, which is their
		// bisecting direction. The difference is taken the short way round, so 350 and 10 are 20
		// apart.
		if (Math.abs((from.angle() - to.angle() + 540) % 360 - 180) <= 90) {

			Vector2 first = Vector2.TEMP_2;
			first.posX = from.posX;
			first.posY = from.posY;
			Vector2 second = Vector2.TEMP_3;
			second.posX = to.posX;
			second.posY = to.posY;

			first.normalize();
			second.normalize();
			first.add(second);
			first.normalize();

			return first;
		}
		else {

			float startAngle = from.angle();
			float endAngle = to.angle();
			float delta = endAngle - startAngle;

			Vector2 result = Vector2.TEMP_4;
			result.posX = 1.0f;
			result.posY = 0.0f;
			// Past 90 degrees, from bounces off a surface facing to: the result, 2 * to - from + 180,
			// mirrors from across that surface. The angle is wrapped into 0..360. For example, from
			// 0 and to 120 gives 240 + 0 + 180 = 420, which wraps to 60 degrees.
			float angle = delta * 2.0f + startAngle + 180.0f;
			angle = (angle < 0 ? angle + 360.0f : angle);
			angle = angle % 360.0f;
			result.rotate(angle);

			return result;
		}
	}
}
