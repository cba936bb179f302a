/*
 * Sets up a SurfaceView that registers itself for surface lifecycle callbacks and prepares a red
 * fill paint. All three callbacks are empty.
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public Paint paint;
    public Context context;

    public MySurfaceView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
        SurfaceHolder holder = getHolder();
        // Registering here means surfaceCreated, surfaceChanged and surfaceDestroyed are called on
        // this view.
        holder.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {

    }
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {

    }
}
