/*
 * Turns gesture callbacks into ActivityBubbleShooter state: aim coordinates, touch flags and
 * gameState changes. Press and drag move state 3 to 5, and drag follows the aim only in state 5.
 * Fling end moves 5 to 6. A tap-up on a preview bubble in state 5 swaps it with the head bubble in
 * slot 3 through switch animations. A touch whose y is less than GlRenderer.surfaceHeight ends
 * firstLevel and hides the info screens.
 */
package com.torletor.bubbleshooterpro;

import animation.GestureHandler;
import animation.GlRenderer;
import animation.ViewUtils;

import app.particles.ParticlePresets;

/**
 * Each callback stores y in touchY. Press and drag set touchHeld; fling and taps clear it.
 */
public final class BubbleShooterTouchListener implements GestureHandler.Callbacks {
    public final ActivityBubbleShooter shooter;

    public BubbleShooterTouchListener(ActivityBubbleShooter shooter) {
        this.shooter = shooter;
    }

    @Override
    public final void onPress(int x, int aimY) {
        shooter.touchHeld=true;
        shooter.touchY=aimY;
        if(aimY < GlRenderer.surfaceHeight){
            shooter.firstLevel=false;
            ViewUtils.setInvisible(shooter.infoScreensLayout);
        }
        if(shooter.gameState==3){
            shooter.gameState=5;
        }
        shooter.aimX=x;
        shooter.aimY=aimY;
    }

    @Override
    public final void onDrag(int x, int aimY) {
        shooter.touchHeld=true;
        shooter.touchY=aimY;
        // While firstLevel is set, a drag only updates the touch fields and leaves the aim as it
        // is.
        if(shooter.firstLevel)return;
        if(shooter.gameState==3 || shooter.gameState==5){
            shooter.gameState=5;
            shooter.aimX=x;
            shooter.aimY=aimY;
        }
    }

    @Override
    public final void onFlingEnd(float velocity,int x, int aimY) {
        shooter.touchHeld=false;
        shooter.touchY=aimY;
        // Only state 5 changes to 6 here. Any other state is left unchanged.
        if(shooter.firstLevel)return;
        if(shooter.gameState==5){
            shooter.gameState=6;
        }
    }

    @Override
    public final void onTapUp(int x,int aimY) {
        shooter.touchHeld=false;
        shooter.touchY=aimY;
        ActivityBubbleShooter.Switcher switcher = shooter.switcher;
        if(switcher.owner.gameState==5){
            //
            // When a touch/press ends
            // check if it occurred on a preview bubble
            // then swap it with the head bubble
            //
            int touchedSlot=ViewUtils.isTouchInViews(x,aimY,switcher.slots[1].image,switcher.leftWheel)
                    ?1:-1;
            // The slot 2 check runs second and wins when both areas contain the touch.
            touchedSlot=ViewUtils.isTouchInViews(x,aimY,switcher.slots[2].image,switcher.rightWheel)
                    ?2:touchedSlot;
            if(touchedSlot!=-1) {
                switcher.owner.gameState = 3;
                switcher.owner.effects.sounds.playDefault(ParticlePresets.swoosh04SoundId);
                // Animate preview bubble to head then head bubble to preview
                switcher.owner.gameState=4;
                // Animations 0 and 1 move the bubbles in opposite directions. The bubble
                // references are then swapped through temp, so each slot holds its new bubble
                // while the animations play.
                switcher.animateSwap(switcher.slots[touchedSlot],
                        switcher.slots[3],true,true,0);
                switcher.animateSwap(switcher.slots[3],
                        switcher.slots[touchedSlot],true,true,1);
                ActivityBubbleShooter.Bubble temp = switcher.slots[touchedSlot].bubble;
                switcher.slots[touchedSlot].setBubble(switcher.slots[3].bubble);
                switcher.slots[3].setBubble(temp);
            }
        }
        // The aim is updated on every tap-up, whatever the state.
        shooter.aimX=x;
        shooter.aimY=aimY;

        if(aimY < GlRenderer.surfaceHeight){
            shooter.firstLevel=false;
            ViewUtils.setInvisible(shooter.infoScreensLayout);
        }

    }

    @Override
    public final void onSingleTap(int x,int y) {
        shooter.touchHeld=false;
        shooter.touchY = y;
        shooter.aimX=x;
        shooter.aimY=y;
    }

    @Override
    public final void onDoubleTapped() {
        shooter.touchHeld = false;
        // touchY becomes -1, and the aim is left as it was.
        shooter.touchY = -1;
    }
}
