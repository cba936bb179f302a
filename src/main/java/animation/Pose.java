package animation;

public final class Pose {
    public Vector2 position;
    public float rotation;
    public Vector2 scale;
    public float depth;
    public float alpha;

    /**
     * Defaults are the identity: no offset or rotation, with scale, depth and alpha all 1.
     */
    public Pose() {
        position = new Vector2();
        rotation = 0;
        scale = new Vector2(1.0f, 1.0f);
        depth = 1;
        alpha = 1;
    }
}
