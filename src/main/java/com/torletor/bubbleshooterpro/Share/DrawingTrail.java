/*
 * Records a drawn trail as a list of timestamped points and keeps a running total of its polyline
 * length. The constructor posts a ScreenSetupRunnable to the view, and addPoint extends the trail
 * one point at a time.
 */
package com.torletor.bubbleshooterpro.Share;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import animation.Vector2;
import animation.ViewUtils;

import java.util.ArrayList;

import app.tasks.ScreenSetupRunnable;

public final class DrawingTrail {
    public View view;
    public MyDrawingPanel panel;
    public long startTime;
    public ArrayList<TrailPoint> points = new ArrayList<>();
    public float length;
    public Paint paint;
    public DrawingTrail(View view, long startTime, Paint paint){
        this.length = 0f;
        this.view = view;
        this.startTime = startTime;
        this.paint = paint;
        ViewUtils.postRunnable(view,new ScreenSetupRunnable(10,this));
    }
    /**
     * Inner class, so each point belongs to a trail. Its timeStamp is taken from the clock at
     * creation, while trailStart copies the trail's startTime.
     */
    public final class TrailPoint{
        public Vector2 position = new Vector2();
        public long timeStamp;
        public long trailStart;
        public Path path = new Path();
        public TrailPoint(float posX,float posY,long trailStart){
            this.position.posX = posX;
            this.position.posY = posY;
            this.trailStart=trailStart;
            this.timeStamp = System.currentTimeMillis();
        }
        @Override
        public final String toString(){
            return this.position + " " + this.timeStamp + " " + this.trailStart;
        }
    }
    /**
     * The distance to the previous point is added before appending, so the first point adds
     * nothing. For example, (0,0) then (3,4) gives a length of 5.
     */
    public final void addPoint(float xPos,float yPos){
        if(points.size() > 0){
            Vector2 last = points.get(points.size()-1).position;
            float dx = xPos - last.posX;
            float dy = yPos - last.posY;
            length += (float) Math.sqrt(dy * dy + dx * dx);
        }
        points.add(new TrailPoint(xPos,yPos,startTime));
    }
}
