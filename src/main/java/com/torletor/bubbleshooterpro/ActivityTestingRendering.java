/*
 * A CPU-side renderer test. On each frame-timer tick, drawFrame moves the particles, copies
 * backgroundPixels into pixelBuffer and composites every particle sprite into it with rotation,
 * scaling and alpha blending. It then pushes the buffer into frameBitmap and draws that onto the
 * canvas. drawFrame returns false until frameBitmap is set, pixelBuffer must hold at least
 * frameWidth*frameHeight ints, and backgroundPixels must be at least as long as pixelBuffer. The
 * average render time is logged every 33 frames.
 */
package com.torletor.bubbleshooterpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import animation.AnimationScheduler;
import animation.CountdownTimer;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import java.util.ArrayList;

import app.tasks.BubbleDrawingCallbacks;
import app.tasks.DispatchRunnable;

import app.base.AppActivity;

public class ActivityTestingRendering extends AppActivity {

  // Off-screen frame buffer
  public Bitmap frameBitmap = null;
  public int[] pixelBuffer = null;

  public static final int BG_OFFSET;

  static {
    BG_OFFSET = 0;
  }

  // Particle system
  public ArrayList<Particle> particles = new ArrayList<>();
  public int spawnRate = 5;

  // Background pixels copied into the buffer each frame
  public int[] backgroundPixels = null;

  // Image dimensions
  public int frameWidth, frameHeight;


  /**
   * pixels is a row-major ARGB sprite of width*height values, and x and y are the screen point the
   * sprite is centered on.
   */
  public static final class Particle {
    public float x, y, rotation, scaleX, scaleY;
    public int[] pixels;
    public int width, height;
  }

  public MyDrawingPanel drawingPanel;
  // Timing
  public CountdownTimer frameTimer = new CountdownTimer(45);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_testing_rendering);

    drawingPanel = (MyDrawingPanel) findViewById(R.id.drawingPanel);
    // The draw listener is set before DispatchRunnable with code 4 is posted.
    drawingPanel.drawListener = new BubbleDrawingCallbacks(this);
    ViewUtils.runOnUiThread(this, new DispatchRunnable(4, this));
  }
  public int renderTimeTotal;
  public final boolean drawFrame(Canvas canvas, boolean updateFlag) {
    boolean animFrame = false;
    if (frameTimer.restart()) {
       AnimationScheduler.tick();
    
    for (Particle p : particles) {
      // Update particle position
      p.x = p.x < (frameWidth - 100 - p.width) ? p.x + 3.0f : ViewUtils.randomIntRange(100,frameWidth
              - p.width - 100);
      p.y = p.y < frameHeight - 100 - p.height ? p.y + 3.0f : ViewUtils.randomIntRange(100,frameHeight -
              p.height - 100);
      p.rotation += 0;
    }
  
      animFrame = true;
    }
 
    // The particles have already moved on this tick even when there is no bitmap yet.
    if (frameBitmap == null) {
      return false;
    }
    long renderTimeStart = System.currentTimeMillis();

   if (animFrame) {

     // The buffer is rebuilt only on ticks. On other calls the previous buffer is pushed again.
     System.arraycopy(backgroundPixels, 0, pixelBuffer, 0, pixelBuffer.length);
    for (Particle p : particles) {
      final int[] srcPixels = p.pixels;
      final int srcW = p.width;
      final int srcH = p.height;

      final float angle = p.rotation;
      final float scaleX = p.scaleX;
      final float scaleY = p.scaleY;
      final float centerX = p.x;
      final float centerY = p.y;

      // Offset of the particle from the screen center
      final float cx = centerX - frameWidth / 2f;
      final float cy = centerY - frameHeight / 2f;
      // Precompute trig
      final float angleRad = (float) Math.toRadians(angle);
      final float cosA = (float) Math.cos(angleRad);
      final float sinA = (float) Math.sin(angleRad);

      // Target rect in screen space
      final float scaledW = srcW * scaleX;
      final float scaledH = srcH * scaleY;

      // Walks the scaled rectangle and maps each target pixel back to the source by dividing by
      // the scale, which is nearest-neighbor sampling. Example: scaleX 2 maps dstX 0 to 2w-1 to u
      // 0 to w-1.
      for (int dstX = 0; dstX < scaledW; dstX++) {
        for (int dstY = 0; dstY < scaledH; dstY++) {
          // Map back to source texture space
          float u = dstX / scaleX;
          float v = dstY / scaleY;

          // Apply rotation if needed
          float xPos = dstX - scaledW * 0.5f;
          float yPos = dstY - scaledH * 0.5f;
          // Rotation is about the sprite center and skipped at angle 0. The source is sampled at
          // the unrotated u and v.
          float xr = angle == 0.0f ? xPos : xPos * cosA - yPos * sinA;
          float yr = angle == 0.0f ? yPos : yPos * cosA + xPos * sinA;

          // The frame-center terms cancel, so sx is xr + p.x and sy is yr + p.y.
          double sx = (double) (xr + frameWidth / 2f) + cx;
          double sy = (double) (yr + frameHeight / 2f) + cy;

          // Pixels outside the frame are skipped, so partly visible sprites are clipped.
          if (sx < 0 || sx >= frameWidth ||
            sy < 0 || sy >= frameHeight) {
            continue;
          }

          int index = (int) sy * frameWidth + (int) sx;

          int dstColor = pixelBuffer[index];

          // Sample source texture
          int srcColor = srcPixels[(int) v * srcW + (int) u];


          // A zero source pixel leaves the target unchanged. A zero target pixel takes the source
          // as it is, with no blending.
          if (srcColor == 0) continue;
          if (dstColor == 0) {
            pixelBuffer[index] = srcColor;
            continue;
          }

          // Alpha blending — fast integer math
          int a = srcColor >>> 24;
          if (a == 255) {
            pixelBuffer[index] = srcColor;
          } else {
            // Each channel and the alpha become src + dst * (255 - a) / 255, so an opaque
            // destination stays opaque.
            // Example: a 128, src 100 and dst 200 give 100 + 99 = 199. A channel stays within
            // 0..255 only while the source channel is not above a.
            int invA = 255 - a;
            int sr = (srcColor >> 16) & 0xFF;
            int sg = (srcColor >> 8) & 0xFF;
            int sb = srcColor & 0xFF;
            int dr = (dstColor >> 16) & 0xFF;
            int dg = (dstColor >> 8) & 0xFF;
            int db = dstColor & 0xFF;
            pixelBuffer[index] = (a + (dstColor >>> 24) * invA / 255) << 24 |
              (sr + dr * invA / 255) << 16 |
              (sg + dg * invA / 255) << 8 |
              (sb + db * invA / 255);
          }
        }
      }
    }

    }
    // The full buffer is copied into the bitmap on every call that reaches here.
    frameBitmap.setPixels(pixelBuffer, 0, frameWidth, 0, 0, frameWidth, frameHeight);


    canvas.drawBitmap(frameBitmap, 0, 0, null);
    renderTimeTotal+=System.currentTimeMillis() - renderTimeStart;
    // Logs on frameCount 0, 33, 66 and so on. Example: 660 ms summed over 33 frames logs 20.
    if((frameCount++)%33==0){
      int avgRenderMs = renderTimeTotal/33;
      ViewUtils.logMessage(avgRenderMs+" total: "+renderTimeTotal);
      renderTimeTotal=0;
    }
    // True only on calls where the timer ticked and the particles moved.
    return animFrame;
  }
  public int frameCount;
}
