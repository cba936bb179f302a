/*
 * Builds whole test screens and runs small one-off jobs, choosing the work by the kind passed at
 * construction and casting target to the type that kind expects. Screen setup looks up views,
 * creates simulation, animation or scene objects, stores them on the activity or scene, and then
 * attaches listeners and draw callbacks that drive later frames. Several kinds queue other Actions
 * by delay rather than acting directly, such as kind 2 queuing kind 6 and kind 5 queuing
 * TargetDispatchTask kind 3. Kind 8 is one full simulation step and the default kind appends to
 * the log file.
 */
package app.tasks;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.AnimationScheduler;
import animation.GestureHandler;
import animation.SpawnContext;
import animation.SpriteNode;
import animation.TimerScheduler;
import animation.ViewCollider;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.PlayDialogTask;
import app.flyer.DragListener;
import app.flyer.EffectTask;
import app.flyer.FireTask;
import app.flyer.GlowSpawner;
import app.flyer.LevelBuilder;
import app.flyer.ShipController;
import app.flyer.ShooterActionTask;
import app.flyer.ShooterScene;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.torletor.bubbleshooterpro.ActivityTesting3;
import com.torletor.bubbleshooterpro.ActivityTesting4;
import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.MainActivity;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.BubbleSimulation;
import com.torletor.bubbleshooterpro.Share.DrawingTrail;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import drawing.PanelDrawListener;

import render.DrawCallback;

import org.jbox2d.dynamics.Body;

import physics.BodyEntry;
import physics.PhysicsWorld;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public final class ScreenSetupRunnable implements Action {
    public final Object target;
    public final int kind;

    public ScreenSetupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ActivityTesting3 activity = (ActivityTesting3) this.target;
                activity.getClass();
                // The paint is built first because DrawingTrail receives it right after the views
                // are found.
                activity.paint = new Paint();
                activity.paint.setAntiAlias(true);
                activity.paint.setColor(activity.getColor(R.color.red));
                activity.paint.setAlpha(255);
                activity.layoutRoot = (ConstraintLayout) activity.findViewById(R.id.layoutBoard);
                activity.slingHandle = activity.findViewById(R.id.imageHandle);
                activity.slingBall = activity.findViewById(R.id.imageBall);

                new DrawingTrail(activity.slingBall, 2000L, activity.paint);
                ViewUtils.setInvisible(activity.slingHandle);
                // Centres the ball horizontally on the board before it is registered with the
                // simulation.
                ViewUtils.setCenteredX(activity.slingBall, ViewUtils.getCenterX(activity.layoutRoot));

                // The simulation holds DispatchRunnable kind 1, the rod update that draws the
                // sling line while dragArmed is set.
                BubbleSimulation sim = new BubbleSimulation(
                        (MyDrawingPanel) activity.findViewById(R.id.layoutDrawing),
                        new DispatchRunnable(1, activity));
                activity.bubbleSimulation = sim;

                // The second ball starts with vertexCache (0, 4), the same field BallDragListener
                // uses for the sling pull.
                Vector2 semi = sim.addBall(activity.findViewById(R.id.imageBall2)).vertexCache;
                semi.posX = 0.0F;
                semi.posY = 4.0F;
                activity.bubbleSimulation.addBall(activity.findViewById(R.id.imageSemiRing)).restitution = 2.0F;
                (activity.ballCollider = activity.bubbleSimulation.addBall(activity.slingBall)).tag = "ball";

                BubbleSimulation simulation = activity.bubbleSimulation;
                simulation.getClass();
                ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layoutBounds);
                int index = 0;
                // Only direct children of layoutBounds become colliders; nested views are not
                // walked.
                while (index < layout.getChildCount()) {
                    simulation.addBall(layout.getChildAt(index));
                    index++;
                }

                float centerX = ViewUtils.getCenterX(activity.layoutRoot);
                float startX = centerX - 400.0F;
                float endX = centerX + 400.0F;
                // An 800 px span split into 5 columns gives step 160 and column centres 80 px into
                // each. With centerX 540 the columns sit at 220, 380, 540, 700 and 860, and rows
                // at y 660, 820 and 980, making 15 boxes of 100 by 100.
                float step = (endX - startX) / 5;
                for (int col = 1; col <= 5; col++) {
                    for (int row = 1; row <= 3; row++) {
                        float posX = (col - 0.5F) * step + startX;
                        View block = new View(activity);
                        block.setId(View.generateViewId());
                        activity.layoutRoot.addView(block);
                        ViewUtils.layoutCentered(block, posX, row * 160 + 500, 100.0F, 100.0F);
                        ViewUtils.setBackgroundColorRes(block, R.color.green);
                        activity.bubbleSimulation.addBall(block).tag = "box";
                    }
                }

                // Gestures are wired last, after the ball and all blocks are in the simulation.
                new GestureHandler(activity.layoutRoot, new BallDragListener(activity));
                break;
            }
            case 1: {
                ActivityTesting4 activity = (ActivityTesting4) this.target;
                SpriteNode root = new SpriteNode(activity.findViewById(R.id.root));
                SpriteNode flyer = root.findById(R.id.flyer06Layout);
                // The flyer's first child is turned a quarter turn counter-clockwise before
                // animating.
                flyer.getChild(0).transform.rotation = -90.0F;

                // Three one-second moves run in sequence to (700, 50), (700, 700) and (50, 700),
                // each with its own angle argument.
                AnimationScheduler.SequenceAnimation anim = new AnimationScheduler.SequenceAnimation(-1);
                anim.addChild(AnimationScheduler.createMove(flyer, new Vector2(700.0F, 50.0F), 1000L, true, 0.0F));
                anim.addChild(AnimationScheduler.createMove(flyer, new Vector2(700.0F, 700.0F), 1000L, true, 90.0F));
                anim.addChild(AnimationScheduler.createMove(flyer, new Vector2(50.0F, 700.0F), 1000L, true, -45.0F));
                AnimationScheduler.add(anim);

                SpriteNode flame = root.findById(R.id.imageView1);
                // The flame uses a 6-frame sheet at 50 ms per frame from now, not looping;
                // clearing drawable leaves the sheet frames to be shown.
                flame.animation = new SpawnContext(activity, R.drawable.sprite_sheet_jetfire02, 6);
                flame.drawable = null;
                flame.frameIndex = 0;
                flame.startTime = System.currentTimeMillis();
                flame.frameDuration = 50;
                flame.looping = false;

                MyDrawingPanel panel = (MyDrawingPanel) activity.findViewById(R.id.drawingPanel);
                // The panel draws through PanelDrawListener kind 1 over the node tree rooted at
                // root.
                PanelDrawListener drawListener = new PanelDrawListener(1, root);
                panel.drawListener = drawListener;
                break;
            }
            case 2: {
                ActivityTestingGalaxyShooter activity = (ActivityTestingGalaxyShooter) this.target;
                ShooterScene scene = activity.galaxyGame;
                SpriteNode board = new SpriteNode(scene.findView(R.id.board));
                // rootLayer must be set before the layer lookups that follow, which all go through
                // it.
                scene.rootLayer = board;

                scene.enemies = scene.rootLayer.findById(R.id.flyers);
                scene.bullets = scene.rootLayer.findById(R.id.bullets);
                scene.bombs = scene.rootLayer.findById(R.id.bombs);
                scene.powerUps = scene.rootLayer.findById(R.id.goodies);

                scene.screenWidth = scene.rootLayer.width;
                scene.screenHeight = scene.rootLayer.height;

                ViewUtils.setInvisible(scene.findView(R.id.templateObjects));
                ViewUtils.setInvisible(scene.findView(R.id.testLayout));

                scene.enemies.getClass();
                scene.enemies.getClass();

                // The scene centre sits at half width and three quarters height, so a 1080 by 1920
                // layer gives (540, 1440).
                Vector2 positionVector = scene.center;
                positionVector.posX = scene.screenWidth * 0.5F;
                positionVector.posY = scene.screenHeight * 0.75F;

                // The controller is stored on the scene before its fields are set, since later
                // lines reach it through scene.shipController.
                ShipController controller = new ShipController(scene);
                scene.shipController = controller;

                controller.shipLayer = controller.rootLayer.findById(R.id.userShipLayout01);
                controller.shipLayer.setX(controller.shipPosition.posX);
                controller.shipLayer.setY(controller.shipPosition.posY);

                // Ship width is 65% of screen width and height 70% of that, so 1080 px gives 702
                // by 491.4.
                controller.shipWidth = controller.gameScene.screenWidth * 0.65F;
                controller.shipLayer.setSize(controller.shipWidth, 0.7F * controller.shipWidth);

                SpriteNode jet1 = controller.shipLayer.findById(R.id.jetFire1);
                jet1.scaleType = ImageView.ScaleType.FIT_XY;
                // Each jet gets its own sprite from createSprite, though both use the same 6-frame
                // sheet and timing.
                jet1.animation = controller.gameScene.createSprite(6, "sprite_sheet_jetfire02");
                jet1.drawable = null;
                jet1.frameIndex = 0;
                jet1.startTime = System.currentTimeMillis();
                jet1.frameDuration = 50;
                jet1.looping = false;

                SpriteNode jet2 = controller.shipLayer.findById(R.id.jetFire2);
                jet2.scaleType = ImageView.ScaleType.FIT_XY;
                jet2.animation = controller.gameScene.createSprite(6, "sprite_sheet_jetfire02");
                jet2.drawable = null;
                jet2.frameIndex = 0;
                jet2.startTime = System.currentTimeMillis();
                jet2.frameDuration = 50;
                jet2.looping = false;

                // The template ship view is hidden and the controller's ship layer is named and
                // cycled once now.
                ViewUtils.setInvisible(controller.activity.findViewById(R.id.userShipLayout01));

                controller.shipLayer.name = "UserShip";
                controller.cycleShipSprite();

                // ScreenSetupRunnable kind 6 cycles the ship sprite once more after 1500 ms.
                ViewUtils.runAfterDelay(1500, new ScreenSetupRunnable(6, controller));

                // Pending animations are cleared before the level is built and gestures are
                // attached.
                AnimationScheduler.clear();

                new LevelBuilder(scene.activity).buildLevel();

                new GestureHandler(scene.findView(R.id.touchPad), new DragListener(scene));

                scene.shipController.getClass();
                // Two recurring tasks go straight into the scheduler's task list; three more
                // follow through schedule with repeat counts 5, 3 and 1.
                scene.scheduler.tasks.add(new TimerScheduler.Task(1000L, 300L, 2000L, -1, new ShooterActionTask(scene, 0)));
                scene.scheduler.tasks.add(new TimerScheduler.Task(2000L, 2000L, 3000L, -1, new EffectTask(scene, 0)));

                scene.shipController.getClass();
                scene.scheduler.schedule(80, new FireTask(scene, 0));

                scene.scheduler.schedule(2000L, new ShooterActionTask(scene, 1)).repeatCount = 5;
                scene.scheduler.schedule(3000L, new EffectTask(scene, 1)).repeatCount = 3;
                scene.scheduler.schedule(2000L, new FireTask(scene, 1)).repeatCount = 1;

                GlowSpawner glow = new GlowSpawner(scene.activity, scene.rootLayer.findById(R.id.backgroundRain));
                scene.glowEffect = glow;
                // stopped is cleared before spawn so the glow effect starts running.
                glow.stopped = false;
                glow.spawn();

                // testLayout, made invisible earlier, is now set gone, and ShooterActionTask kind
                // 2 runs after 3000 ms.
                ViewUtils.setGone(scene.findView(R.id.testLayout));
                ViewUtils.runDelayed(3000, new ShooterActionTask(scene, 2));

                MyDrawingPanel panel = (MyDrawingPanel) scene.findView(R.id.drawingPanel);
                DrawCallback listener = new DrawCallback(3, scene);
                // From here the panel draws the scene through DrawCallback kind 3, while the board
                // view itself is hidden.
                panel.drawListener = listener;

                ViewUtils.setInvisible(scene.findView(R.id.board));
                break;
            }
            case 3: {
                TextView textView = (TextView) this.target;
                // Same one-second fade-in from transparent as DispatchRunnable kind 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(1000L);
                animator.start();
                break;
            }
            case 4: {
                ConstraintLayout layout = (ConstraintLayout) this.target;
                // Toggles visibility: a visible layout becomes gone, and any layout not reported
                // visible becomes visible.
                if (!ViewUtils.isVisible(layout)) {
                    ViewUtils.setVisible(layout);
                } else {
                    ViewUtils.setGone(layout);
                }
                break;
            }
            case 5: {
                PhysicsWorld physicsWorld = (PhysicsWorld) this.target;
                physicsWorld.getClass();
                // Re-arms the physicsWorld by queuing TargetDispatchTask kind 3 after PhysicsWorld.delay ms.
                ViewUtils.runAfterDelay(PhysicsWorld.delay, new TargetDispatchTask(3, physicsWorld));
                break;
            }
            case 6: {
                ShipController ship = (ShipController) this.target;
                ship.cycleShipSprite();
                break;
            }
            case 7: {
                BodyEntry item = (BodyEntry) this.target;
                Body body = item.body;
                if (body != null) {
                    // With a body present, gravity's pull on it is halved and its view raised to
                    // elevation 10 so it draws above lower siblings.
                    body.m_gravityScale = 0.5F;
                    item.view.setElevation(10.0F);
                }
                break;
            }
            case 8: {
                BubbleSimulation sim = (BubbleSimulation) this.target;
                sim.getClass();
                try {
                    // Order matters: dirty flags are cleared before transforms sync, bounds and
                    // outlines follow, then the physics step, bounces and rendering, and
                    // removeMarked runs only after every pass over ballsById. Any exception is
                    // logged, which stops the rest of that step.
                    sim.scene.run();
                    for (ViewCollider col : sim.ballsById.values()) {
                        col.dirty = false;
                    }
                    Iterator<ViewCollider> it = sim.ballsById.values().iterator();
                    while (it.hasNext()) {
                        it.next().syncTransform();
                    }
                    Iterator<ViewCollider> it2 = sim.ballsById.values().iterator();
                    while (it2.hasNext()) {
                        ViewCollider cn = it2.next();
                        cn.updateBounds();
                        cn.updateOutline();
                    }
                    sim.step();
                    sim.computeBounces();
                    sim.render();
                    sim.removeMarked();
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
                break;
            }
            case 9: {
                // Starts an in-app review request, failing early when the store app is unavailable.
                Activity activity = (Activity) this.target;
                // The application context is preferred for the review manager; the activity is
                // used when it is null.
                Context context = activity.getApplicationContext();
                if (context == null) {
                    context = activity;
                }
                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> task = manager.requestReviewFlow();
                // PlayDialogTask receives the task, manager and activity to act on the request's
                // completion.
                task.addOnCompleteListener(new PlayDialogTask(task, manager, activity));
                break;
            }
            case 10: {
                DrawingTrail trail = (DrawingTrail) this.target;
                ViewGroup parent = (ViewGroup) trail.view.getParent();
                // The new panel takes the trail view's index, pushing the view one place later, so
                // in index order the panel draws before it.
                int position = parent.indexOfChild(trail.view);
                trail.panel = new MyDrawingPanel(trail.view.getContext());
                parent.addView(trail.panel, position);
                ViewUtils.setSize(trail.panel, -1.0F, -1.0F);
                // The trail panel draws through DrawCallback kind 5, which holds the trail.
                trail.panel.drawListener = new DrawCallback(5, trail);
                break;
            }
            default: {
                String message = (String) this.target;
                try {
                    if (MainActivity.logEnabled) {
                        // An empty message writes a bare newline; any other is written as a
                        // bracketed timestamp line followed by the message line.
                        if (message.length() == 0) {
                            ViewUtils.appendToFile("log.txt", "\n");
                        } else {
                            Date date = new Date();
                            String timestamp = new SimpleDateFormat("[yyyy.MM.dd HH:mm:ss]").format(date);
                            ViewUtils.appendToFile("log.txt", timestamp + "\n" + message + "\n");
                        }
                        // Once the log reaches 2,000,000 bytes, drop its first 1,000,000 characters,
                        // or its first half when it holds fewer than 2,000,000.
                        String path = ViewUtils.resolvePath("log.txt");
                        File logFile = new File(path);
                        if (logFile.length() >= (long) 2000000) {
                            String text = ViewUtils.readFile("log.txt");
                            String trimmed = text.substring(Math.min(1000000, text.length() / 2));
                            ViewUtils.writeFile("log.txt", trimmed);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }
}
