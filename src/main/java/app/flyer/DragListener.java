/*
 * Moves the player's ship by touch drag, working on the ShooterScene passed in. onPress stores
 * where the touch sits relative to the scene center. Each onDrag moves the center so that offset
 * is kept, then clamps the ship position into the screen and writes it to both the ship layer and
 * the position. The fling, tap and double-tap callbacks do nothing.
 */
package app.flyer;

import animation.GestureHandler;
import animation.ViewUtils;

public final class DragListener implements GestureHandler.Callbacks
{
    // INSTANCE FIELDS
    public final ShooterScene model;

    // INIT
    public DragListener(ShooterScene model) {
        this.model = model;
    }
    // CALLBACKS
    @Override
    public final void onFlingEnd(float vX, int x, int y) {
    }
    @Override
    public final void onDoubleTapped() {
    }
    @Override
    public final void onTapUp(int x, int y) {
    }
    @Override
    public final void onSingleTap(int x, int y) {
    }
    @Override
    public final void onPress(int x, int y) {
        ShooterScene owner = this.model;
        // Storing the offset rather than the raw point keeps the center from jumping to the
        // finger: a press 30 right of the center leaves the center 30 left of the finger while
        // dragging.
        owner.touchOffsetX = x - owner.center.posX;
        owner.touchOffsetY = y - owner.center.posY;
    }
    @Override
    public final void onDrag(int x, int y) {
        // Update scene center with current touch position
        ShooterScene owner = this.model;
        owner.center.posX = x - owner.touchOffsetX;
        owner.center.posY = y - owner.touchOffsetY;

        // Update the ship's position, clamped to the screen
        ShipController shipControl = owner.shipController;
        float sceneWidth = shipControl.gameScene.screenWidth;
        // With screenWidth 1000 the pad is 50, so x stays within 50 to 950; y stays between 1 and
        // screenHeight minus 70% of the ship layer height.
        float edgePad = sceneWidth * 0.05f;

        float clampedX = ViewUtils.clamp(shipControl.shipPosition.posX, edgePad, sceneWidth - edgePad);

        float sceneHeight = shipControl.gameScene.screenHeight;
        float clampedY = ViewUtils.clamp(shipControl.shipPosition.posY, 1.0f,
                sceneHeight - shipControl.shipLayer.height * 0.7f);

        // The layer and the ship position get the same clamped values, which keeps them in step.
        shipControl.shipLayer.setX(clampedX);
        shipControl.shipLayer.setY(clampedY);
        shipControl.shipPosition.posX = clampedX;
        shipControl.shipPosition.posY = clampedY;

        owner = this.model;
        // Offsets are taken again from the moved center, so the next onDrag keeps the same grab
        // point.
        owner.touchOffsetX = x - owner.center.posX;
        owner.touchOffsetY = y - owner.center.posY;
    }
}
