/*
 * Builds and launches one flyer. It resizes the builder's template layout for the flyer,
 * duplicates the builder's flyer layer into a new sprite, and posts FlyerSetup on the layout to
 * skin that sprite. It then places the sprite at a start point and queues one animation sequence:
 * move to the path start, follow the path, move to the target, then bob. The HitCounter tag is
 * attached last, after the sequence is registered.
 */
package app.flyer;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.AnimationScheduler;
import animation.PathMotion;
import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.TargetRef;

import app.flyer.ShooterScene.HitCounter;

/**
 * Действие настройки вылета корабля
 */
public final class FlyerFlight implements Action {
    public final LevelBuilder owner;
    public final FlyerGroup.FlyerView flyer;
    public final Vector2 target;
    public final PathMotion path;
    public final boolean reverse;

    public FlyerFlight(LevelBuilder owner, FlyerGroup.FlyerView flyer, Vector2 target, PathMotion path, boolean reverse) {
        this.owner = owner;
        this.flyer = flyer;
        this.target = target;
        this.path = path;
        this.reverse = reverse;
    }

    @Override
    public void run() {
        final LevelBuilder builder = owner;
        final FlyerGroup.FlyerView flyer = this.flyer;
        final Vector2 target = this.target;
        final PathMotion path = this.path;
        final boolean reverse = this.reverse;
        // The start point is two grid steps left of x=0 when reverse is set, otherwise two grid
        // steps past flyerWidth, always at y=300. For example, gridStep 50 and flyerWidth 1000
        // give (-100,300) or (1100,300).
        Vector2 start = new Vector2(
            (reverse) ? (-builder.gridStep * 2) : (builder.flyerWidth + builder.gridStep * 2),
            300);
        //находим шаблон корабля
        ConstraintLayout layout = (ConstraintLayout) builder.templateLayer.findViewById(flyer.viewId);
        ViewUtils.setSize(
            layout,
            builder.gridStep,
            builder.gridStepSmall);

        //контейнер и его дети
        SpriteNode flyerView = builder.flyerLayer.duplicate();

        // FlyerSetup restores the tag it finds, so the HitCounter set at the end of this method is
        // kept if setup runs afterwards.
        ViewUtils.postRunnable(layout, new FlyerSetup(builder, flyerView, layout, flyer));

        // FlyerSetup also moves the sprite to (-1000,-1000), so if it runs after this line the
        // sprite sits there instead of at start.
        flyerView.setPosition(start.posX, start.posY);

        {
            AnimationScheduler.SequenceAnimation sequence = new AnimationScheduler.SequenceAnimation(-1);

            float initialAngle = 0;
            // An empty path gives angle 0 and a first move to Vector2.ZERO. Otherwise the flyer is
            // turned along the first segment and moved to that segment's start.
            if (path.segments.size() == 0) {
                initialAngle = 0;
            } else {
                initialAngle = Vector2.angleBetween(path.segments.get(0).start, path.segments.get(0).end);
            }

            {
                sequence.addChild(AnimationScheduler.createMove(flyerView,
                    path.segments.size() == 0 ? Vector2.ZERO : path.segments.get(0).start,
                    2000,
                    false,
                    initialAngle));
            }
                    
            sequence.addChild(new AnimationScheduler.PathAnimation(
                    path,
                    new TargetRef(flyerView),
                    false,
                    5000));
            sequence.addChild(AnimationScheduler.createMove(flyerView,
                target,
                1000, false, 90));
            {
                // Two moves of 500 each shift the flyer 0.1 gridStepSmall below and then above the
                // target's y. With gridStepSmall 40 that is target.y+4, then target.y-4.
                AnimationScheduler.SequenceAnimation bobSequence = new AnimationScheduler.SequenceAnimation(4);
                Vector2 direction = new Vector2(target);
                //типа мотает головой
                direction.translate(0, builder.gridStepSmall * 0.1f);
                bobSequence.addChild(AnimationScheduler.createMove(flyerView,
                    direction,
                    500, false, 0));
                    //создаём новую операцию анимации 
                direction = new Vector2(target);
                direction.posX -= 0;
                direction.posY -= builder.gridStepSmall * 0.1f;
                bobSequence.addChild(AnimationScheduler.createMove(flyerView,
                    direction,
                    500, false, 0));
                sequence.addChild(bobSequence);
            }

            AnimationScheduler.add(sequence);
        }
        
        flyerView.tag = new HitCounter();
    }
}
