package com.torletor.bubbleshooterpro;

import animation.GestureHandler;
import animation.GlRenderer;
import animation.ViewUtils;

import app.particles.ParticlePresets;

/**
 * Each callback stores y in shotCount. Press and drag set canRetry; fling and taps clear it.
 */
public final class BubbleShooterTouchListener implements GestureHandler.Callbacks {
    public final ActivityBubbleShooter shooter;

    public BubbleShooterTouchListener(ActivityBubbleShooter shooter) {
        this.shooter = shooter;
    }

    @Override
    public final void onPress(int x, int aimHeight) {
        shooter.canRetry=true;
        shooter.shotCount=aimHeight;
        // A touch above surfaceHeight clears firstLevel and hides the info screens.
        if(aimHeight < GlRenderer.surfaceHeight){
            shooter.firstLevel=false;
            ViewUtils.setInvisible(shooter.infoScreensLayout);
        }
        if(shooter.gameState==3){
            shooter.gameState=5;
        }
        shooter.aimX=x;
        shooter.aimHeight=aimHeight;
    }

    @Override
    public final void onDrag(int x, int aimHeight) {
        shooter.canRetry=true;
        shooter.shotCount=aimHeight;
        // Aim does not follow the finger while firstLevel is set.
        if(shooter.firstLevel)return;
        if(shooter.gameState==3 || shooter.gameState==5){
            shooter.gameState=5;
            shooter.aimX=x;
            shooter.aimHeight=aimHeight;
        }
    }

    @Override
    public final void onFlingEnd(float velocity,int x, int aimHeight) {
        shooter.canRetry=false;
        shooter.shotCount=aimHeight;
        if(shooter.firstLevel)return;
        // Only state 5 advances to 6 on a fling.
        if(shooter.gameState==5){
            shooter.gameState=6;
        }
    }

    @Override
    public final void onTapUp(int x,int aimHeight) {
        shooter.canRetry=false;
        shooter.shotCount=aimHeight;
        ActivityBubbleShooter.Switcher switcher = shooter.switcher;
        if(switcher.owner.gameState==5){
            //
            // When a touch/press ends
            // check if it occurred on a preview bubble
            // then swap it with the head bubble
            //
            int view13=ViewUtils.isTouchInViews(x,aimHeight,switcher.slots[1].image,switcher.leftWheel)
                    ?1:-1;
            // Checked second, so a touch hitting both slots picks slot 2.
            view13=ViewUtils.isTouchInViews(x,aimHeight,switcher.slots[2].image,switcher.rightWheel)
                    ?2:view13;
            if(view13!=-1) {
                // State 3 is overwritten by 4 below before the method returns.
                switcher.owner.gameState = 3;
                switcher.owner.effects.sounds.playDefault(ParticlePresets.swoosh04SoundId);
                // Animate preview bubble to head then head bubble to preview
                switcher.owner.gameState=4;
                switcher.animateSwap(switcher.slots[view13],
                        switcher.slots[3],true,true,0);
                switcher.animateSwap(switcher.slots[3],
                        switcher.slots[view13],true,true,1);
                // The slot contents are swapped right after both animations start.
                ActivityBubbleShooter.Bubble temp = switcher.slots[view13].bubble;
                switcher.slots[view13].setBubble(switcher.slots[3].bubble);
                switcher.slots[3].setBubble(temp);
            }
        }
        shooter.aimX=x;
        shooter.aimHeight=aimHeight;

        if(aimHeight < GlRenderer.surfaceHeight){
            shooter.firstLevel=false;
            ViewUtils.setInvisible(shooter.infoScreensLayout);
        }

    }

    @Override
    public final void onSingleTap(int x,int y) {
        shooter.canRetry=false;
        shooter.shotCount = y;
        shooter.aimX=x;
        shooter.aimHeight=y;
    }

    @Override
    public final void onDoubleTapped() {
        shooter.canRetry = false;
        // Unlike the other callbacks, no coordinate is stored.
        shooter.shotCount = -1;
    }
}
