package app.bubbles;

import android.view.View;

import animation.SpriteNode;
import animation.Vector2;

/**
 * What an animation moves and turns: a sprite, or a bare position with an angle (the cursor of a
 * PathMotion). Positions are centres, angles are in degrees.
 */
public final class TargetRef {

    public View view;
    public SpriteNode sprite;
    public Vector2 position;
    public Float rotation;

    public TargetRef(SpriteNode sprite) {
        this.sprite = sprite;
    }

    public TargetRef(Vector2 position, float rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    /**
     * Null once the sprite is detached from its parent, which ends the animations that move it.
     */
    public Object getTarget() {
        if (sprite != null)
            return sprite.parent == null ? null : sprite;
        return view;
    }

    /** Fills out with the centre and returns it. */
    public Vector2 getPosition(Vector2 out) {
        out.set(sprite != null ? sprite.getCenter() : position);
        return out;
    }

    public void setPosition(Vector2 point) {
        if (sprite != null)
            sprite.setPosition(point.posX, point.posY);
        else
            position.set(point);
    }

    public float getAngle() {
        return sprite != null ? sprite.transform.rotation : rotation;
    }

    public void setAngle(float angle) {
        if (sprite != null)
            sprite.transform.rotation = angle;
        else
            rotation = angle;
    }
}
