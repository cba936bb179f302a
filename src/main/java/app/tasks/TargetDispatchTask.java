/*
 * Dispatches one of eleven deferred actions on target according to kind, and each branch casts
 * target to the type it expects. Kinds 0 to 9 fade a view, trace a preview bitmap's outline into a
 * drawing board, spawn bubbles, step a physics world, or reload a level map. Others fill the ball
 * menu, soften a body's gravity, load GL ball and ship textures, or splash random dye into a fluid
 * simulation. Any other kind ticks a counter label. That tick reschedules itself every second with
 * kind 10 while the label stays dirty.
 */
package app.tasks;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import animation.Action;
import animation.CounterLabel;
import animation.GlRenderer;
import animation.Vector2;
import animation.ViewUtils;

import app.board.BallMenu;
import app.board.BallItemTask;
import app.board.Prefs;
import app.bubbles.LevelMap;
import app.flyer.GlowSpawner;
import app.particles.FluidSimulation;
import org.jbox2d.dynamics.Body;

import physics.BodyEntry;
import physics.PhysicsWorld;

import com.torletor.bubbleshooterpro.ActivityTesting;
import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingTesting;

import java.util.ArrayList;
import java.util.Iterator;

public final class TargetDispatchTask implements Action {
   /**
    * Selects the branch in run; a target of the wrong type for that branch throws
    * ClassCastException.
    */
   public final int kind;
   public final Object target;

   public TargetDispatchTask(int kind, Object target) { this.kind = kind; this.target = target; }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            View view = (View) this.target;
            // With one value, the animator runs from the view's current alpha to 0.2 over one
            // second, once, and leaves the view at 0.2.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.2F});
            animator.setDuration(1000L);
            animator.setRepeatCount(0);
            animator.start();
            break;
         }
         case 1: {
            ActivityTesting host = (ActivityTesting) this.target;

            try {
               Drawable drawable = host.preview.getDrawable();
               // A preview with no drawable is skipped. A drawable that is not a BitmapDrawable
               // makes the cast throw, and the catch below only logs it.
               if (drawable == null) {
                  return;
               }
               Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
               host.boardWidth = bitmap.getWidth();
               host.boardHeight = bitmap.getHeight();
               // Pixels are stored row by row, so pixel (x, y) is at index y * boardWidth + x, the
               // same index used later to color path points.
               host.boardPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
               bitmap.getPixels(host.boardPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
               // pointX and pointY map bitmap pixels to board pixels. Example: a 200 px wide
               // bitmap on a 600 px wide board gives pointX 3.
               host.pointX = (float) ViewUtils.getViewWidth(host.board) / (float) host.boardWidth;
               host.pointY = (float) ViewUtils.getViewHeight(host.board) / (float) host.boardHeight;
               host.board.setSize(host.pointX, host.pointY);
               ArrayList<Vector2> outline = new ArrayList<>();
               // visited is indexed [x][y], the same order used when outline points are marked.
               boolean[][] visited = new boolean[host.boardWidth][host.boardHeight];
               Vector2 bestPoint = null;

               // a start point is a free pixel whose neighbour flags are neither all set nor all clear;
               // each row keeps its first such pixel, later rows replace earlier ones
               for (int y = 0; y < host.boardHeight; ++y) {
                  for (int x = 0; x < host.boardWidth; ++x) {
                     boolean ok = false;
                     if (!host.isBlocked(x, y)) {
                        // computeBlocked refills the shared host.blocked array for this pixel, so
                        // it must be read before the next pixel is tested.
                        host.computeBlocked(x, y);
                        boolean[] blocked = host.blocked;
                        int len = blocked.length;

                        boolean allBlocked = true;
                        for (int i = 0; i < len; i += 1) {
                           if (!blocked[i]) {
                              allBlocked = false;
                              break;
                           }
                        }
                        if (!allBlocked) {
                           blocked = host.blocked;
                           len = blocked.length;

                           int j = 0;
                           boolean allUnblocked = true;
                           while (j < len) {
                              if (blocked[j]) {
                                 allUnblocked = false;
                                 break;
                              }
                              j++;
                           }
                           if (!allUnblocked) {
                              ok = true;
                           }
                        }
                     }
                     if (ok) {
                        bestPoint = new Vector2(x, y);
                        break;
                     }
                  }
               }

               if (bestPoint != null) {
                  // The first findBestPoint call gets null instead of visited. The loop then
                  // follows the contour with visited, marking each point so it is not taken again,
                  // until findBestPoint returns null.
                  bestPoint = host.findBestPoint(bestPoint, null);
               }

               for (; bestPoint != null; bestPoint = host.findBestPoint(bestPoint, visited)) {
                  visited[(int) bestPoint.posX][(int) bestPoint.posY] = true;
                  outline.add(bestPoint);
               }

               ArrayList<Vector2> reduced = ActivityTesting.removeCollinear(outline);
               ArrayList<Vector2> simplified = ActivityTesting.simplifyPath(reduced);
               ArrayList<Vector2> finalPath = ActivityTesting.removeCollinear(simplified);
               Iterator<Vector2> pathIterator = finalPath.iterator();
               while (pathIterator.hasNext()) {
                  Vector2 point = pathIterator.next();
                  // Each point is scaled into board coordinates, while its color comes from the
                  // unscaled bitmap pixel. points and colorIds each gain one entry per point.
                  Vector2 scaledPoint = new Vector2(point.posX * host.pointX, point.posY * host.pointY);
                  MyDrawingTesting board = host.board;
                  int pixelColor = host.boardPixels[(int) point.posY * host.boardWidth + (int) point.posX];
                  board.points.add(scaledPoint);
                  board.colorIds.add(pixelColor);
               }

               host.board.invalidate();
            } catch (Exception e) {
               ViewUtils.logMessage(e.toString());
            }
            break;
         }
         case 2: {
            ActivityTestingParticleSystem.BubbleSpawner spawner = (ActivityTestingParticleSystem.BubbleSpawner) this.target;
            spawner.spawn();
            break;
         }
         case 3: {
            PhysicsWorld physicsWorld = (PhysicsWorld) this.target;

            try {
               // The world advances a fixed 1/30 s per call, whatever time has really passed. Then
               // every item updates and physicsWorld.next runs; an exception skips the rest of the
               // tick.
               physicsWorld.world.step(1.0F / 30.0F, 8, 3);
               Iterator<BodyEntry> itemIterator = physicsWorld.bodies.values().iterator();

               while (itemIterator.hasNext()) {
                  itemIterator.next().update();
               }

               Action next = physicsWorld.next;
               if (next != null) {
                  next.run();
               }
            } catch (Exception e) {
               ViewUtils.logException(e);
            }
            break;
         }
         case 4: {
            LevelMap levelMap = (LevelMap) this.target;
            // lastLevel is set to -1 before reload runs.
            levelMap.lastLevel = -1;
            levelMap.reload();
            break;
         }
         case 5: {
            GlowSpawner glowSpawner = (GlowSpawner) this.target;
            glowSpawner.spawn();
            break;
         }
         case 6: {
            BallMenu ballMenu = (BallMenu) this.target;
            String savedBall = Prefs.getInstance().getString("CurrentBall");
            // An empty CurrentBall string selects slot 0. Any other string must parse as an
            // integer, or parseInt throws NumberFormatException, which nothing here catches.
            int sn = savedBall.length() == 0 ? 0 : Integer.parseInt(savedBall);

            // Each slot gets a freshly inflated menu item. Slot i uses the image and star cost at
            // i % 12, so slot 14 shows entry 2, the same as slot 2.
            for (int i = 0; i < ballMenu.ballSlots.size(); i++) {
               ViewGroup slot = ballMenu.ballSlots.get(i);
               ViewUtils.setBackgroundColorRes(slot, R.color.white_transparent);
               ViewGroup menuItem = (ViewGroup) ViewUtils.inflateView(slot, R.layout.layout_menu_item);
               ViewUtils.setSize(menuItem, -1.0F, -1.0F);
               ImageView image = (ImageView) menuItem.findViewById(R.id.imageMenuItem);
               int[] ballDrawables = BallMenu.ballDrawables;
               int ballDrawableIndex = i % 12;
               ViewUtils.setImageResource(image, ballDrawables[ballDrawableIndex]);
               TextView starText = (TextView) menuItem.findViewById(R.id.textStars);
               int[] starCosts = BallMenu.starCosts;
               starText.setText("" + starCosts[ballDrawableIndex]);
               // Only the slot whose index equals the saved ball number is checked.
               ballMenu.setSlotChecked(i, sn == i, true);
               boolean enabled = BallMenu.isBallEnabled(i);
               // The info layout shows only for disabled balls. The ad layout shows when the cost
               // exceeds the current stars: a cost of 50 with 30 stars shows it, and a cost of 30
               // with 30 stars hides it.
               ViewUtils.setVisibleIf(menuItem.findViewById(R.id.layoutMenuItemInfo), !enabled);
               ballMenu.updateSlotLock(i, enabled, false);
               int starsRequired = starCosts[ballDrawableIndex];
               int stars = Prefs.getStars();
               View layoutMenuItemAd = menuItem.findViewById(R.id.layoutMenuItemAd);
               if (starsRequired > stars) {
                  ViewUtils.setVisible(layoutMenuItemAd);
               } else {
                  ViewUtils.setGone(layoutMenuItemAd);
               }
               // The click task receives the slot index, its star cost and the inflated item.
               ViewUtils.setOnClickAction(menuItem, new BallItemTask(ballMenu, i, starsRequired, menuItem));
            }
            break;
         }
         case 7: {
            BodyEntry item = (BodyEntry) this.target;
            Body body = item.body;
            // Entries without a body are left as they are, including their view's elevation.
            // Otherwise gravity on the body is halved and its view is raised to elevation 10.
            if (body != null) {
               body.m_gravityScale = 0.5F;
               item.view.setElevation(10.0F);
            }
            break;
         }
         case 8: {
            Activity activity = (Activity) this.target;
            // The texture ids are stored in ballTexture and shipTexture as they stand. The rect arrays
            // are replaced on every run.
            GlRenderer.ballTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(activity, R.drawable.ball_02_09));
            Rect[] rects = GlRenderer.ballRects = GlRenderer.createRects();
            // The rotation arrays are allocated only on the first run, sized from that run's rect
            // array, and kept afterwards.
            if (GlRenderer.ballRotations == null) {
               GlRenderer.ballRotations = new float[rects.length];
            }

            GlRenderer.shipTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(activity, R.drawable.ship02_light));
            Rect[] shipRects = GlRenderer.shipRects = GlRenderer.createRects();
            // With fixedLayout set, the first ship rect is shifted 100 px right and 100 px down.
            if (GlRenderer.fixedLayout) {
               shipRects[0].offset(100, 100);
            }

            if (GlRenderer.shipRotations == null) {
               GlRenderer.shipRotations = new float[GlRenderer.shipRects.length];
            }
            break;
         }
         case 9: {
            FluidSimulation simulation = (FluidSimulation) this.target;
            // Each run adds a random number of splats from randomIntRange(3, 6), each with its own
            // color, position and velocity.
            int splatCount = ViewUtils.randomIntRange(3, 6);

            for (int index = 0; index < splatCount; ++index) {
               int red = ViewUtils.randomIntRange(0, 30);
               int green = ViewUtils.randomIntRange(0, 30);
               int blue = ViewUtils.randomIntRange(0, 30);
               float width = simulation.baseWidth;
               float randomX = ViewUtils.randomUnit();
               float height = simulation.baseHeight;
               float randomY = ViewUtils.randomUnit();
               float randomDx = ViewUtils.randomUnit();
               float randomDy = ViewUtils.randomUnit();
               // Color channels are raw integers from randomIntRange(0, 30) passed as floats.
               float[] color = new float[]{(float) red, (float) green, (float) blue};

               // The position is a random point scaled by baseWidth and baseHeight. Velocity is
               // centred on zero: a randomUnit of 0.75 gives 250 and 0.25 gives -250.
               simulation.splat(width * randomX, height * randomY, (randomDx - 0.5F) * 1000.0F, (randomDy - 0.5F) * 1000.0F, color);
            }
            break;
         }
         default: {
            CounterLabel counterLabel = (CounterLabel) this.target;
            // finished stays true while ticking continues and is reset to false when the counter
            // stops. With dirty set, count rises by one and is shown through formatTime, so 59
            // becomes 60.
            counterLabel.finished = true;
            if (counterLabel.dirty) {
               ++counterLabel.count;
               counterLabel.label.setText(ViewUtils.formatTime(counterLabel.count));
            }

            // A clean label stops the chain without scheduling another tick.
            if (!counterLabel.dirty) {
               counterLabel.finished = false;
               return;
            }

            // Kind 10 falls into this default branch again, so the label ticks once per second
            // while dirty stays true.
            ViewUtils.runDelayed(1000, new TargetDispatchTask(10, counterLabel));
         }
      }

   }
}
