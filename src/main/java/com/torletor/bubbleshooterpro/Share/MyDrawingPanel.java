/*
 * Provides a ConstraintLayout that hands its drawing to a pluggable DrawListener and redraws
 * continuously. It also holds a set of static paints shared by all panels. Both constructors
 * enable drawing and rebuild those paints, so the paints take their colours from the most recently
 * built panel's context.
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torletor.bubbleshooterpro.R;

public class MyDrawingPanel extends ConstraintLayout {

    /**
     * When null, the panel draws only what ConstraintLayout itself draws.
     */
    public DrawListener drawListener = null;
    public MyDrawingPanel(Context context) {
        super(context);
        initPaints(context);
    }

    public final void initPaints(Context context){
        // ViewGroups skip onDraw by default, so this is needed for the listener to be called.
        setWillNotDraw(false);
        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(context.getColor(R.color.green2));

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getColor(R.color.black));
        textPaint.setStrokeWidth(3.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(60);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        blueStrokePaint = new Paint();
        blueStrokePaint.setAntiAlias(true);
        blueStrokePaint.setColor(context.getColor(R.color.blue));
        // Alpha is set after the colour because setColor also replaces the alpha.
        blueStrokePaint.setAlpha(200);
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setStrokeWidth(2);

        greenStrokePaint = new Paint();
        greenStrokePaint.setAntiAlias(true);
        greenStrokePaint.setColor(context.getColor(R.color.green));
        greenStrokePaint.setAlpha(200);
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(6);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(context.getColor(R.color.blue));
        borderPaint.setAlpha(200);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);


    }

    public MyDrawingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Static, so every panel and every DrawListener shares these objects.
     */
    public static Paint greenPaint;
    public static Paint whitePaint;
    public static Paint textPaint;
    public static Paint blueStrokePaint;
    public static Paint greenStrokePaint;
    public static Paint borderPaint;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawListener != null) drawListener.draw(canvas);
        // Asks for another frame right after each draw, so the listener runs on every frame while
        // the panel is visible.
        invalidate();
    }
    public interface DrawListener{
        void draw(Canvas canvas);
    }
}
