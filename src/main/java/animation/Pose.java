package animation;

public final class Pose {
    public Vector2 position;
    public float rotation;
    public Vector2 scale;
    public float flipY;
    public float flipX;

    /**
     * Defaults are the identity: no offset or rotation, with scale, flipY and flipX all 1.
     */
    public Pose() {
        position = new Vector2();
        rotation = 0;
        scale = new Vector2(1.0f, 1.0f);
        flipY = 1;
        flipX = 1;
    }
}
