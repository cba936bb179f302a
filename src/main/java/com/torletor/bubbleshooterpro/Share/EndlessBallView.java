/*
 * Shows a JBox2D demo: balls bounce inside a zero-gravity box that fills the view. onSizeChanged
 * fixes the scale from the view width, which is 8 world units wide. onLayout then builds the
 * world, its four walls and six balls from that height, and each onDraw advances the world one
 * step and paints every ball. Android runs onSizeChanged before onLayout during layout, and onDraw
 * needs world and currentBall to exist.
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.Shape;

import org.jbox2d.common.Vec2;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class EndlessBallView extends View {
    public Body currentBall;
    public ArrayList<Body> balls = new ArrayList<>();
    public float worldWidth = 8;
    public float worldHeight;
    public float pixelsPerUnit;
    public float ballRadius = 0.75f;
    public World world;
    public Paint paint = new Paint();
    public int fillColor = getContext().getColor(R.color.blue_strong);
    public int strokeColor = getContext().getColor(R.color.white);

    public EndlessBallView(Context context, AttributeSet attributeSet){
        super(context,attributeSet,0);
    }
    /**
     * Friction 0 and restitution 1 let the ball bounce off walls and other balls without losing
     * speed. Every ball starts with velocity (20, 15).
     */
    public final Body createBall(int ballOffset){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        Vec2 position = bodyDef.position;
        // ballOffset is an int, so ballOffset/2 is integer division. For example, 3 gives an offset of 1 unit,
        // while 0 and 1 both start at the centre.
        position.x = worldWidth/2 + ballOffset/2;
        position.y = worldHeight/2 + ballOffset/2;
        Shape shape = new CircleShape();
        shape.m_radius = ballRadius;
        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;
        fdef.friction = 0.0f;
        fdef.restitution = 1.0f;
        fdef.density = 0.1f;
        Body body = world.createBody(bodyDef);
        body.createFixture(fdef);
        Vec2 linearVel = new Vec2(20f, 15f);
        body.setLinearVelocity(linearVel);
        return body;
    }
    /**
     * The canvas is moved to the body's position and scaled so that a unit circle is the ball's
     * size. At 135 pixels per unit, a radius of 0.75 draws 101.25 pixels wide. The rotation
     * converts radians to degrees, and the line from the centre to the edge shows the spin.
     */
    public final void drawBall(Canvas canvas, Body body) {
        canvas.save();
        Vec2 position = body.m_xf.p;
        float angle = body.m_sweep.a;
        canvas.translate(position.x * pixelsPerUnit, position.y * pixelsPerUnit);
        canvas.scale(ballRadius * pixelsPerUnit, ballRadius * pixelsPerUnit);
        canvas.rotate((float) (angle * 180 / Math.PI));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(0, 0, 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawCircle(0, 0, 1, paint);
        canvas.drawLine(0, 0, 1, 0, paint);
        canvas.restore();
    }
    @Override
    public final void onDraw(Canvas canvas){
        // One 1/60 s step with 8 velocity and 3 position iterations per frame. The invalidate at
        // the end asks for the next frame, so the simulation keeps running.
        world.step(1f / 60f, 8, 3);
        canvas.drawColor(getContext().getColor(R.color.green));
        drawBall(canvas, currentBall);

        for(Body body: balls)
            drawBall(canvas,body);
        invalidate();

    }
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A new world is built on every layout pass, replacing the earlier world with all its
        // balls.
        super.onLayout(changed, left, top, right, bottom);

        // We create the world with a gravity vector of (0,0)
        world = new World(new Vec2(0, 0));

        // We now run across the border of the screen with edges.
        float hz = worldHeight;
        float wd = worldWidth;

        // One static body with four edge fixtures. Box2D copies the shape into each fixture, so
        // the same EdgeShape can be reset between calls.
        BodyDef bodyDef = new BodyDef();
        Body body = world.createBody(bodyDef);

        EdgeShape shape = new EdgeShape();
        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;

        // Define the four boundary edges.
        shape.set(new Vec2(0, 0), new Vec2(wd, 0));
        body.createFixture(fdef);
        shape.set(new Vec2(0, 0), new Vec2(0, hz));
        body.createFixture(fdef);
        shape.set(new Vec2(wd, 0), new Vec2(wd, hz));
        body.createFixture(fdef);
        shape.set(new Vec2(0,hz),new Vec2(wd,hz));
        body.createFixture(fdef);

        balls.clear();
        // Offsets 1 to 5 give positions offset by 0, 1, 1, 2 and 2 units. Ball 1 therefore starts
        // on the same centre as currentBall, which uses offset 0.
        for(int i=1;i<6;i++)
            balls.add(createBall(i));
        currentBall = createBall(0);
    }
    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        // For example, w = 1080 gives 135 pixels per unit, and h = 1920 then gives a world height
        // of about 14.22 units.
        pixelsPerUnit = w / worldWidth;
        worldHeight = h / pixelsPerUnit;
    }
}
