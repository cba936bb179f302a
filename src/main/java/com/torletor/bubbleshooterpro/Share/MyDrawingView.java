/*
 * Builds a ConstraintLayout that creates a shared set of static paints and redraws on every frame.
 * Each frame it removes from items every id queued in removedIds, then clears the queue.
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDrawingView extends ConstraintLayout {

    public Context context;

    /**
     * Enables onDraw and rebuilds the static paints. The paints therefore take their colours from
     * the context of the most recently built view.
     */
    public MyDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(this.context.getColor(R.color.red));
        // Alpha is set after the colour because setColor also replaces the alpha.
        redPaint.setAlpha(255);

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(this.context.getColor(R.color.gray5));
        grayPaint.setAlpha(200);
        grayPaint.setStrokeWidth(5);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(this.context.getColor(R.color.yellow));
        yellowPaint.setAlpha(255);
        yellowPaint.setStrokeWidth(5);

        redYellowPaint = new Paint();
        redYellowPaint.setAntiAlias(true);
        redYellowPaint.setAlpha(180);
        // The gradient runs from (10,10) to (50,50) and mirrors beyond it, so the colours repeat
        // back and forth in bands across the whole canvas. The gradient paints below use the same
        // geometry.
        redYellowPaint.setShader(new LinearGradient(10,10,50,50, Color.RED,
                Color.YELLOW,
                Shader.TileMode.MIRROR));

        blueGreenPaint = new Paint();
        blueGreenPaint.setAntiAlias(true);
        blueGreenPaint.setAlpha(180);
        blueGreenPaint.setShader(new LinearGradient(10,10,50,50, Color.BLUE,
                Color.GREEN,
                Shader.TileMode.MIRROR));

        greenYellowPaint = new Paint();
        greenYellowPaint.setAntiAlias(true);
        greenYellowPaint.setAlpha(180);
        greenYellowPaint.setShader(new LinearGradient(10,10,50,50, Color.GREEN,
                Color.YELLOW,
                Shader.TileMode.MIRROR));

        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(this.context.getColor(R.color.blue));
        bluePaint.setAlpha(200);
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(5);
    }

    /**
     * Static, so every instance shares these objects.
     */
    public static Paint redPaint;
    public static Paint yellowPaint;
    public static Paint grayPaint;
    public static Paint redYellowPaint;
    public static Paint blueGreenPaint;
    public static Paint greenYellowPaint;
    public static  Paint bluePaint;

    /**
     * Items keyed by an integer id. Ids added to removedIds are taken out of this map during the
     * next onDraw.
     */
    public HashMap<Integer,DrawItem> items = new HashMap<>();
    public ArrayList<Integer> removedIds = new ArrayList<>();


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Items draw nothing themselves, so no id gets marked for removal here.
        for (DrawItem item : items.values()) {
        }
        for (int i : removedIds){
            items.remove(i);
        }
        // Cleared after the removal, so that the next frame does not remove the same ids again.
        removedIds.clear();
        // Requests another frame right away, so the removal pass runs on every frame.
        invalidate();
    }

    public abstract static class DrawItem{
    }
}
