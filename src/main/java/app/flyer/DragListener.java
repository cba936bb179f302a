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
    public final void onFling2(float vX, int x, int y) {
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
    /**
     * Records the touch's offset from the scene center, so a drag moves the center without
     * snapping it to the finger.
     */
    @Override
    public final void onPress(int x, int y) {
        ShooterScene owner = this.model;
        owner.touchOffsetX = x - owner.center.posX;
        owner.touchOffsetY = y - owner.center.posY;
    }
    /**
     * Other gestures are ignored; only press and drag change state.
     */
    @Override
    public final void onDrag(int x, int y) {
        // Update scene center with current touch position
        ShooterScene owner = this.model;
        owner.center.posX = x - owner.touchOffsetX;
        owner.center.posY = y - owner.touchOffsetY;

        // Update the ship's position, clamped to the screen
        ShipController shipController2 = owner.shipController;
        // Ship x stays within 5% of each screen edge, for example 54 to 1026 on a 1080 screen.
        // Ship y stays between 1 and screenHeight − 0.7 × ship height.
        float screenW2 = shipController2.gameScene.screenWidth;
        float pad2 = screenW2 * 0.05f;

        float newX2 = ViewUtils.clamp(shipController2.offset.posX, pad2, screenW2 - pad2);

        float screenH2 = shipController2.gameScene.screenHeight;
        float newY2 = ViewUtils.clamp(shipController2.offset.posY, 1.0f,
                screenH2 - shipController2.shipLayer.height * 0.7f);

        // The layer and the offset get the same clamped values, which keeps them in step.
        shipController2.shipLayer.setX(newX2);
        shipController2.shipLayer.setY(newY2);
        shipController2.offset.posX = newX2;
        shipController2.offset.posY = newY2;

        owner = this.model;
        owner.touchOffsetX = x - owner.center.posX;
        owner.touchOffsetY = y - owner.center.posY;
    }
}
