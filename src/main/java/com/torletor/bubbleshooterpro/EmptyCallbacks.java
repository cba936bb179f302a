/*
 * Gives GestureHandler.Callbacks an implementation whose six methods all have empty bodies, so a
 * handler given this object ignores taps, presses, drags and flings.
 */
package com.torletor.bubbleshooterpro;

import animation.GestureHandler;

public final class EmptyCallbacks implements GestureHandler.Callbacks
{
    @Override
    public final void onDoubleTapped() {}
    @Override
    public final void onDrag( int dragX, int dragY ) {}
    @Override
    public final void onPress( int posX, int posY ) {}
    @Override
    public final void onTapUp( int posX, int posY ) {}
    @Override
    public final void onSingleTap( int posX, int posY ) {}
    @Override
    public final void onFlingEnd( float scale, int deltaX, int deltaY ) {}
}
