/*
 * Runs one of three deferred actions selected by kind, and value's meaning depends on that kind.
 * Kind 0 builds a particle tree on an ActivityBubbleShooter and then passes the root to
 * host.addEmitter. The tree has a root ParticleLayer with child layers for a banner that follows a
 * screen-scaled path, a field of rising bubble particles, three star bursts and a comet. In that
 * branch value counts how many star bursts get a true flag. The banner's burstStars item carries a
 * ShooterSetupTask as its onFinish action. Kind 1 sets a ProgressBar's progress to value, and any
 * other kind removes ball value from a ShotBall.
 */
package app.tasks;

import android.app.Activity;
import android.widget.ProgressBar;

import animation.Action;
import animation.GlRenderer;
import animation.PathMotion;
import animation.Vector2;
import animation.ViewUtils;

import app.board.ShotBall;
import app.particles.FrameAnimation;
import app.particles.ParticleLayer;
import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class LevelSetupTask implements Action {
   /**
    * Chooses the branch in run: 0 builds the particle tree, 1 sets progress, and anything else
    * removes a ball.
    */
   public final int kind;
   public final Object target;
   public final int value;

   /**
    * The parameter order (value, kind, target) differs from the field order, so callers must pass
    * value first.
    */
   public LevelSetupTask(int value, int kind, Object target) { this.kind = kind; this.target = target; this.value = value; }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            final ActivityBubbleShooter host = (ActivityBubbleShooter) this.target;
            int particleMode = this.value;
            // Host effects are cleared before the tree is built; onDone is hooked to
            // burstStars.onFinish below.
            host.effects.clear(false);
            // onDone is created here but runs only when burstStars finishes, because it is the
            // only onFinish set anywhere in this tree.
            final ShooterSetupTask onDone = new ShooterSetupTask(host, 4);
            final ParticleLayer effectLayer = new ParticleLayer(host);
            // The root's start position is in raw pixels and is not scaled to the screen, unlike
            // the banner path below.
            effectLayer.startPosition.posX = 100.0F;
            effectLayer.startPosition.posY = 1500.0F;
            ParticleLayer bannerLayer = effectLayer.createChild();
            bannerLayer.name = "MoveInRoute";
            // Lifetimes in this branch are written as fractions of 5000 ms: 0.4 gives 2000 ms, 0.6
            // gives 3000 ms, 0.7 gives 3500 ms and 0.8 gives 4000 ms.
            bannerLayer.lifetimeRange.setMin(0.4F * 5000.0F);
            bannerLayer.startBurstCount = 1.0F;
            bannerLayer.texture = ViewUtils.drawableToBitmap(bannerLayer.activity, R.drawable.you_win2);
            bannerLayer.shape = 4;
            // The banner starts at 90% of the screen width and ends at 300. On a 1080 px wide
            // screen it starts at 972.
            bannerLayer.startScale = ViewUtils.getScreenWidth() * 0.9F;
            bannerLayer.endScale = 300.0F;
            bannerLayer.motionMode = 5;
            ArrayList<Vector2> pathPoints = Vector2.pointsFrom(130.0, 1500.0, 900.0, 1200.0, 950.0, 1500.0, 130.0, 900.0, 50.0, 1400.0, 550.0, 600.0);
            float screenW = ViewUtils.getScreenWidth();
            float screenH = ViewUtils.getScreenHeight();
            // The path points are given on a 1100 by 2200 reference screen and rescaled in place.
            // Example: on 1080 by 1920, xRatio is about 0.982 and yRatio about 0.873, so (900,
            // 1200) becomes about (883.6, 1047.3).
            float xRatio = screenW / 1100.0F;
            float yRatio = screenH / 2200.0F;
            for (Vector2 v : pathPoints) {
               v.posX *= xRatio;
               v.posY *= yRatio;
            }
            // The path is built only after the loop, so it receives the already scaled points.
            bannerLayer.motionPath = (new PathMotion(pathPoints));
            bannerLayer.emitCountRange.setUniformCurve(ActivityBubbleShooter.toFloatArray(0.1, 2.0));
            bannerLayer.childSpeedRange.setUniformCurve(ActivityBubbleShooter.toFloatArray(1.0, 0.2, 0.2));
            // scaleXRange and scaleYRange receive the same two arrays, so both axes follow one
            // curve.
            bannerLayer.scaleXRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(0.2, 0.2, 1.0), ActivityBubbleShooter.toFloatArray(0.0, 0.8, 1.0));
            bannerLayer.scaleYRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(0.2, 0.2, 1.0), ActivityBubbleShooter.toFloatArray(0.0, 0.8, 1.0));
            bannerLayer.startSoundId = ParticlePresets.swoosh05SoundId;
            // This item uses the host's wallTexture as its only frame.
            FrameAnimation starBurst = bannerLayer.createItem();
            starBurst.addFrameId(host.wallTexture);
            starBurst.lifetimeRange.min.setValue(1500.0F);
            starBurst.lifetimeRange.setMax(1000.0F);
            starBurst.emitRateRange.setMin(15000.0F);
            starBurst.scaleXRange.setMin(0.1F);
            starBurst.colorSource.setColors(R.color.WHITE);
            starBurst.glowRange.setMin(0.0F);
            starBurst.moveSpeedRange.range.setMin(4.0F);
            starBurst.moveSpeedRange.setUniformCurve(new float[] {1.0F, 0.0F});
            // burstStars shares the banner's start and end scale, so it shrinks from 90% of the
            // screen width to 300 together with the banner.
            FrameAnimation burstStars = bannerLayer.createItem();
            burstStars.addFrameId(host.shadowTexture);
            burstStars.motionMode = 4;
            burstStars.lifetimeRange.setMin(0.6F * 5000.0F);
            burstStars.endBurstCount = 1.0F;
            burstStars.colorSource.setColors(R.color.WHITE);
            burstStars.startScale = ViewUtils.getScreenWidth() * 0.9F;
            burstStars.endScale = 300.0F;
            burstStars.tintEnabled = true;
            burstStars.tintAmount = 0.0F;
            burstStars.spriteAlphaRange.range.setMin(1.0F);
            burstStars.spriteAlphaRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(0.1, 0.7, 1.0), ActivityBubbleShooter.toFloatArray(0.0, 0.7, 1.0));
            burstStars.onFinish = onDone;
            // celebrationLayer gets no items of its own. Its visible content is bubbleField,
            // attached below.
            ParticleLayer celebrationLayer = effectLayer.createChild();
            celebrationLayer.lifetimeRange.setMin(0.4F * 5000.0F);
            celebrationLayer.startBurstCount = 1.0F;
            // bubbleField is created on its own rather than with createChild; its only link into
            // the tree is celebrationLayer.nextLayer.
            ParticleLayer bubbleField = new ParticleLayer(host);
            bubbleField.name = "bubblesEmitter";
            bubbleField.lifetimeRange.setMin(0.4F * 5000.0F);
            bubbleField.startBurstCount = 1.0F;
            bubbleField.startScale = 0.0F;
            // The bubble field starts at the bottom centre of the GL surface.
            bubbleField.startPosition.posX = GlRenderer.surfaceWidth * 0.5F;
            bubbleField.startPosition.posY = GlRenderer.surfaceHeight;
            bubbleField.emitCountRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(1.0, 1.0, 0.2), ActivityBubbleShooter.toFloatArray(0.0, 0.2, 1.0));
            celebrationLayer.nextLayer = bubbleField;
            ActivityBubbleShooter.Bubble[] bubbles = host.bubbleTypes.basicBubbles;
            int bubbleCount = bubbles.length;
            // Adds one particle item per bubble type, using that type's glTextureId as the frame
            // id. An empty bubbles array leaves the emitter with no items.
            for (int index = 0; index < bubbleCount; ++index) {
               ActivityBubbleShooter.Bubble b = bubbles[index];
               int frameId = b.glTextureId;
               FrameAnimation bubbleParticle = bubbleField.createItem();
               bubbleParticle.addFrameId(frameId);
               bubbleParticle.lifetimeRange.setMin(3000.0F);
               bubbleParticle.emitRateRange.setMin(15.0F);
               bubbleParticle.startScale = 100.0F;
               bubbleParticle.endScale = 100.0F;
               bubbleParticle.scaleXRange.range.setMin(0.7F);
               bubbleParticle.scaleXRange.setMax(0.5F);
               bubbleParticle.moveSpeedRange.range.setMin(50.0F);
               bubbleParticle.moveSpeedRange.range.setMax(10.0F);
               bubbleParticle.moveSpeedRange.setUniformCurve(ActivityBubbleShooter.toFloatArray(1.0, 0.7));
               bubbleParticle.gravityYRange.setMin(7.0F);
               bubbleParticle.tintEnabled = true;
               bubbleParticle.tintAmount = 0.0F;
               bubbleParticle.directionRange.min.setValue(30.0F);
               bubbleParticle.directionRange.setMax(50.0F);
               bubbleParticle.directionSpreadRange.setMin(90.0F);
               bubbleParticle.spriteAlphaRange.range.setMin(0.8F);
               bubbleParticle.spriteAlphaRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(1.0, 1.0, 0.2), ActivityBubbleShooter.toFloatArray(0.0, 0.7, 1.0));
               bubbleParticle.startSoundId = ParticlePresets.bloop03SoundId;
            }

            // The star bursts sit at 30%, 50% and 70% of the surface width and last 3000, 3500 and
            // 4000 ms. particleMode 0 passes false to all three, 1 passes true to the first only,
            // 2 to the first two, and 3 or more to all three.
            host.spawnStarBurst(effectLayer, GlRenderer.surfaceWidth * 0.3F, GlRenderer.surfaceHeight * 0.55F, 0.6F * 5000.0F, particleMode >= 1);
            host.spawnStarBurst(effectLayer, GlRenderer.surfaceWidth * 0.5F, GlRenderer.surfaceHeight * 0.5F, 0.7F * 5000.0F, particleMode >= 2);
            host.spawnStarBurst(effectLayer, GlRenderer.surfaceWidth * 0.7F, GlRenderer.surfaceHeight * 0.55F, 0.8F * 5000.0F, particleMode >= 3);
            ParticleLayer trailLayer = effectLayer.createChild();
            trailLayer.lifetimeRange.setMin(0.8F * 5000.0F);
            trailLayer.startBurstCount = 1.0F;
            Activity activity = effectLayer.activity;
            // cometLayer is also standalone and reached only through trailLayer.nextLayer.
            ParticleLayer cometLayer = new ParticleLayer(activity);
            trailLayer.nextLayer = cometLayer;
            // The comet path runs from 20% past the left edge to 20% past the right edge. On a
            // 1000 by 2000 surface its points are (-200, 1600), (700, 1300) and (1200, 1300).
            Vector2[] cometPoints = new Vector2[]{new Vector2(-GlRenderer.surfaceWidth * 0.2F, GlRenderer.surfaceHeight * 0.8F), new Vector2(GlRenderer.surfaceWidth * 0.7F, GlRenderer.surfaceHeight * 0.65F), new Vector2(GlRenderer.surfaceWidth * 1.2F, GlRenderer.surfaceHeight * 0.65F)};
            ArrayList cometPointList = Vector2.asList(cometPoints);
            PathMotion cometPath = new PathMotion(cometPointList, 0);
            cometLayer.name = "cometEmitter";
            cometLayer.lifetimeRange.setMin(1500.0F);
            cometLayer.startScale = 0.0F;
            cometLayer.shape = 3;
            cometLayer.startPosition.posX = 0.0F;
            cometLayer.startPosition.posY = GlRenderer.surfaceHeight * 0.9F;
            cometLayer.motionMode = 5;
            cometLayer.motionPath = (cometPath);
            cometLayer.emitCountRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(1.0, 1.0, 0.2), ActivityBubbleShooter.toFloatArray(0.0, 0.2, 1.0));
            FrameAnimation comet = cometLayer.createItem();
            comet.addFrameId(host.highlightTexture);
            comet.lifetimeRange.setMin(3000.0F);
            comet.emitRateRange.setMin(2000.0F);
            comet.startScale = 200.0F;
            comet.endScale = 200.0F;
            comet.scaleXRange.range.setMin(0.06F);
            // With these two values, the loop below gives times {0, 1}. Three values would give
            // {0, 0.5, 1}.
            float[] alphaValues = ActivityBubbleShooter.toFloatArray(1.0, 0.3);
            int valueCount = alphaValues.length;
            float[] alphaTimes = new float[valueCount];

            // spread the curve points evenly over 0..1
            for (int index = 0; index < valueCount; ++index) {
               alphaTimes[index] = (float) index / (float)(valueCount - 1);
            }

            // The curve is set on scaleXRange's track with the values and times computed above, so
            // this item's x-scale follows 1.0 down to 0.3.
            comet.scaleXRange.track.setCurve(alphaValues, alphaTimes, true);
            comet.moveSpeedRange.range.setMin(2.0F);
            comet.moveSpeedRange.range.setMax(1.0F);
            comet.moveSpeedRange.setUniformCurve(ActivityBubbleShooter.toFloatArray(1.0, 0.2));
            comet.gravityYRange.range.setMin(6.0F);
            comet.gravityYRange.setMax(4.0F);
            comet.tintEnabled = true;
            comet.tintAmount = 1.0F;
            comet.colorSource.setColors(R.color.RED, R.color.orange, R.color.yellow);
            comet.colorSourceMode = 2;
            comet.spriteAlphaRange.range.setMin(1.0F);
            comet.spriteAlphaRange.setCurvePoints(ActivityBubbleShooter.toFloatArray(1.0, 1.0, 0.2), ActivityBubbleShooter.toFloatArray(0.0, 0.7, 1.0));
            // The root is registered last, after every child layer and item is set up, including
            // the bursts added through host.spawnStarBurst.
            host.addEmitter(effectLayer);
            return;
         }
         case 1: {
            ((ProgressBar) this.target).setProgress(this.value);
            return;
         }
         default: {
            ((ShotBall) this.target).removeBall(this.value);
         }
      }

   }
}
