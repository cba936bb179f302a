/*
 * Runs a hand-made ball simulation over Android views. Each ball wraps a view in a ViewCollider,
 * stored by view id. step moves the balls, computeBounces pushes overlapping balls apart, render
 * copies the results onto the views, and removeMarked applies queued removals. step, render and
 * computeBounces all loop over ballsById, so removals wait in ballsToRemove until removeMarked
 * runs between those passes. computeBounces sets dirty on a ball whose velocities it turned, and
 * step then moves that ball only by its impulse.
 */
package com.torletor.bubbleshooterpro.Share;

import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import animation.Action;
import animation.ShareFilter;
import animation.Vector2;
import animation.VectorMath;
import animation.ViewCollider;
import animation.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import drawing.OutlineDrawListener;

import app.tasks.DispatchRunnable;
import app.tasks.ScreenSetupRunnable;

public final class BubbleSimulation {
    /**
     * Delay in milliseconds before the ScreenSetupRunnable is first run. timeStep below is the
     * 0.03 s step that step uses to grow the falling speed.
     */
    public static int frameDelay = 33;
    public static float timeStep = 30/1000f;
    /**
     * Keyed by view id, so adding a second view with the same id replaces the earlier collider.
     */
    public HashMap<Integer,ViewCollider> ballsById = new HashMap<>();
    public HashSet<ViewCollider> ballsToRemove = new HashSet<>();
    public Action scene = null;
    public Path path = new Path();
    /**
     * Installs an OutlineDrawListener as the panel's drawListener, so this simulation supplies the
     * panel's drawing. It then schedules a ScreenSetupRunnable after one frameDelay.
     */
    public BubbleSimulation(MyDrawingPanel drawingPanel,DispatchRunnable scene){
        this.scene = scene;
        drawingPanel.drawListener = new OutlineDrawListener(4,this);
        drawingPanel.setElevation(1);
        ViewUtils.runAfterDelay(frameDelay,new ScreenSetupRunnable(8,this));
    }
    public final ViewCollider addBall(View view){
        ViewCollider entity = new ViewCollider(view);
        ballsById.put(view.getId(),entity);
        return entity;
    }
    /**
     * Displacement shrinks by 1% and density by 2% on each call, so after 100 calls displacement
     * is about 0.99^100 ≈ 0.37 of its start. The impulse is applied and zeroed first, even for
     * dirty balls. A dirty ball then skips all other motion for that frame.
     */
    public final void step(){
        for(ViewCollider entity : ballsById.values()){
            entity.displacement.scale(0.99f);
            entity.density *= 0.98f;
            entity.transform.position.add(entity.impulse);
            entity.impulse.posX = 0f;
            entity.impulse.posY = 0f;
            if(entity.dirty){
                continue;
            }
            entity.transform.position.add(entity.displacement);
            entity.transform.position.add(entity.vertexCache);
            if(entity.useGravity){
                // angularVelocity serves here as falling speed. Each frame adds 0.03 × 9.8 × 5 =
                // 1.47, so after 10 frames the ball drops 14.7 per frame. computeBounces resets it
                // to zero.
                entity.angularVelocity = entity.angularVelocity + ( timeStep * 9.8f*5.0f);
                entity.transform.position.posY += entity.angularVelocity;
            }
            entity.transform.rotation += entity.density + entity.restitution;
            // Bounds and outline are refreshed after the move, so the overlap tests in
            // computeBounces see the new position.
            entity.updateBounds();
            entity.updateOutline();
        }
    }
    public final void render(){
        for(ViewCollider entity : ballsById.values()){

            ViewUtils.centerView(entity.view,entity.transform.position.posX,entity.transform.position.posY);
            entity.view.setRotation(entity.transform.rotation);
            entity.view.setScaleX(entity.transform.scale.posX);
            entity.view.setScaleY(entity.transform.scale.posY);
        }
    }
    /**
     * Each outer pass picks the inactive ball with the lowest contact metric, pushes it out of the
     * balls that ShareFilter returns for it, and marks it fixed. There are at most
     * ballsById.size() passes, and the method returns once no inactive ball is left.
     */
    public final void computeBounces(){
        for(ViewCollider entity : ballsById.values()){
            entity.fixed = false;
        }

        for(int x=0;x<ballsById.size();x++){
            float bestMetric = 500;
            ViewCollider best = null;
            for(ViewCollider a : ballsById.values()){
                if(a.isActive()) continue;
                ArrayList<Vector2> depths = new ArrayList<>();
                Vector2 depth = new Vector2();
                // The ball is grown by 0.2 on both scale axes while testing, so balls that are
                // nearly touching also count as contacts. The scale is restored after the inner
                // loop, and outline and bounds are refreshed after each change.
                a.transform.scale.translate(0.2f,0.2f);
                a.updateOutline();
                a.updateBounds();
                for(ViewCollider b : ballsById.values()){
                    if(!b.isActive()) continue;
                    if(a.overlaps(b) && b.computeSeparation(a,depth)){
                        // depth is reused for every pair, so a copy is stored.
                        depths.add(new Vector2(depth));
                    }
                }
                a.transform.scale.translate(-0.2f,-0.2f);
                a.updateOutline();
                a.updateBounds();
                float metric;
                // A lower metric wins: 360 means no contact and 359 means one contact. A ball with
                // two or more contacts and a largest gap under 359 is therefore picked before
                // either.
                if(depths.size() == 0){
                    metric = 360;
                }else if(depths.size() == 1){
                    metric = 359;
                }else {
                    ArrayList<Float> angles = new ArrayList<>();
                    float halfTurn = 180;
                    for (Vector2 d : depths) {
                        angles.add(ViewUtils.normalizeAngle(d.angle() + halfTurn));
                    }
                    Collections.sort(angles);
                    // Largest angular gap between neighbouring contacts.
                    metric = -1;
                    for (int i = 0; i < angles.size(); i++) {
                        // The modulo pairs the last angle with the first, so the gap that wraps
                        // past 360 is also measured. For contacts at 10 and 100 the raw
                        // differences are 90 and −90, and both go through normalizeAngle.
                        float diff = angles.get((i + 1) % angles.size()) - angles.get((i) % angles.size());
                        diff = ViewUtils.normalizeAngle(diff);
                        if (diff > metric) metric = diff;
                    }
                }
                if(!a.tag.contains("ball-7")){
                    if(a.tag.contains("ball-11")){

                    }
                }
                // Metrics within 0.1 of each other are tie-broken toward the higher view id.
                // bestMetric starts at 500 and no metric exceeds 360, so the first candidate
                // always takes the second branch and sets best before any id comparison.
                if(Math.abs(metric - bestMetric) < 0.1f ? a.view.getId() > best.view.getId() :  metric < bestMetric){
                    bestMetric = metric;
                    best = a;
                }

            }
            if(best == null){
                return;
            }

            if(best.tag.contains("ball-8")){

            }
            ShareFilter decider = new ShareFilter(this);
            ArrayList<ViewCollider> filtered = decider.filterTargets(best);
            if(best.tag.contains("ball-5")){

            }
            Vector2 net = new Vector2();
            Vector2 depth = new Vector2();
            int counter = 20;
            while(filtered.size() > 0) {
                // counter is tested before it is decremented, so at most 20 push passes run.
                if(counter-- <= 0) break;
                net.posX = 0.0f;
                net.posY = 0.0f;
                for (ViewCollider other : filtered) {
                    if (best.overlaps(other) && other.computeSeparation(best, depth)) {
                        net.add(depth);
                    }
                }
                if (!net.isSame(Vector2.ZERO)) {
                    float netAngle = net.angle();
                    // A combined push angled between 200 and 340 degrees stops the ball's fall.
                    if (200 <= netAngle && netAngle <= 340) {
                        best.angularVelocity = 0;
                    }
                    Vector2 moveBack = new Vector2();
                    moveBack.posX = net.posX;
                    moveBack.posY = net.posY;
                    float backStrength = 1f;
                    moveBack.scale(backStrength);
                    // The shared VectorMath scratch vector carries the push into the impulse. The
                    // impulse is applied at once, so the next pass tests the moved position.
                    Vector2 scratch = VectorMath.scratch;
                    if (!best.isActive()) {
                        scratch.posX = moveBack.posX;
                        scratch.posY = moveBack.posY;
                        best.impulse.add(VectorMath.scratch);
                        if (!best.impulse.isSame(Vector2.ZERO)) {
                            best.transform.position.add(best.impulse);
                            best.impulse.posX = 0f;
                            best.impulse.posY = 0f;
                            best.updateBounds();
                            best.updateOutline();
                        }
                    }
                    // Cleared here and set again below only when the velocities are turned.
                    best.dirty = false;

                    // Turn both velocity vectors toward the push direction, keeping their lengths.
                    if (!best.isActive()) {
                        // The length is taken before rotateToward and restored after normalize, so
                        // a vertexCache of (3,4) still has length 5 afterwards.
                        float length1 = (float) Math.sqrt(best.vertexCache.posY * best.vertexCache.posY + best.vertexCache.posX * best.vertexCache.posX);
                        Vector2 vector1 = VectorMath.rotateToward(best.vertexCache, net);
                        best.vertexCache.set(vector1);
                        best.vertexCache.normalize();
                        best.vertexCache.scale(length1);

                        float length2 = (float) Math.sqrt(best.displacement.posY * best.displacement.posY + best.displacement.posX * best.displacement.posX);
                        Vector2 vector2 = VectorMath.rotateToward(best.displacement, net);
                        best.displacement.set(vector2);
                        best.displacement.normalize();
                        best.displacement.scale(length2);

                        best.density = 0 * (ViewUtils.randomBoolean() ? -1 : 1);

                        best.dirty = true;
                    }
                }
                // Targets are fetched again after each push, and the loop ends when ShareFilter
                // returns none.
                filtered = decider.filterTargets(best);
            }
            if(!net.isSame(Vector2.ZERO)){

            }
            best.fixed = true;
        }
    }
    /**
     * Each queued ball leaves ballsById by its view id, and its view is detached from its parent.
     * That parent must be a ViewGroup, or the cast throws. Clearing the set afterwards stops the
     * same balls from being processed again.
     */
    public final void removeMarked(){
        for(ViewCollider entity : ballsToRemove){
            ballsById.remove(entity.view.getId());
            ((ViewGroup)entity.view.getParent()).removeView(entity.view);
        }
        ballsToRemove.clear();
    }

}
