/*
 * Draws a chain of rectangles, one per point, each with its top-left corner at that point. Lines
 * join the centres of neighbouring rectangles. setSize must run before any points are drawn,
 * because it creates both paints.
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Vector2;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public class MyDrawingTesting extends ConstraintLayout {

    public Context context;
    public ArrayList<Vector2> points = new ArrayList<>();
    public ArrayList<Integer> colorIds = new ArrayList<>();
    public float ballWidth,ballHeight;
    public Paint fillPaint,linePaint;
    /**
     * Both paints are created here, so onDraw with points needs setSize to have run first.
     */
    public final void setSize(float newBallWidth,float newBallHeight){
        ballWidth = newBallWidth;
        ballHeight = newBallHeight;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getColor(R.color.green2));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getColor(R.color.blue_strong));
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);


    }
    public MyDrawingTesting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty list draws nothing. One point draws a single rectangle and a zero-length
        // closing line.
        if(points.size() == 0) return;
        Vector2 last = points.get(0);
        canvas.drawRect(last.posX + 0,last.posY + 0,last.posX + ballWidth - 0,last.posY + ballHeight - 0,fillPaint);

        for(int i=1;i<points.size();i++){
            Vector2 point = points.get(i);
            // colorIds is read at every index from 1, so it needs at least as many entries as
            // points.
            int colorId = colorIds.get(i);
            canvas.drawRect(point.posX + 0,point.posY + 0,point.posX + ballWidth - 0,point.posY + ballHeight - 0,fillPaint);
            canvas.drawLine(point.posX + ballWidth*0.5f ,point.posY + ballHeight * 0.5f,last.posX + ballWidth*0.5f,last.posY + ballHeight * 0.5f,linePaint);
            last = point;
        }
        // The closing line joins the top-left corners of the first and last rectangles, not their
        // centres.
        canvas.drawLine(points.get(0).posX,points.get(0).posY,last.posX,last.posY,linePaint);

    }
}
