/*
 * Runs one of two deferred actions chosen by kind. For kind 0, target is the particle-system test
 * activity, and a frame-animated overlay is placed in the drawing panel just above the preset row
 * at host.lastPresetPos. flag picks the taller, wider fountain sheet over the magic sheet. The
 * overlay animation starts, and a PlayPauseTask of kind 0 is queued 500 ms later with the host and
 * the overlay. Any other kind treats target as a SpriteNode and detaches it, passing flag through.
 */
package app.tasks;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import animation.Action;
import animation.SpawnContext;
import animation.SpriteNode;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class EffectTask implements Action {
   /**
    * Selects the branch in run: 0 for the preset overlay, any other value for detaching a
    * SpriteNode.
    */
   public final int kind;
   public final Object target;
   public final boolean flag;

   public EffectTask(Object target, boolean flag, int kind) { this.kind = kind; this.target = target; this.flag = flag; }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            final ActivityTestingParticleSystem host = (ActivityTestingParticleSystem) this.target;
            boolean isFountain = this.flag;
            int presetIdx = host.lastPresetPos;
            // findViewByPosition returns null when the row is not laid out, for example when it is
            // scrolled off screen, so no overlay is created then.
            View itemView = host.presetAdapter.recyclerView.getLayoutManager().findViewByPosition(presetIdx);
            if (itemView == null) {
               return;
            }
            View debugPanel = host.findViewById(R.id.debugPanel);
            // Only an existing panel that is INVISIBLE suppresses the effect; a missing panel
            // (null) or a GONE one does not.
            if (debugPanel != null && debugPanel.getVisibility() == View.INVISIBLE) {
               return;
            }
            ImageView overlay = ViewUtils.createImageView((ViewGroup) host.findViewById(R.id.drawingPanel));
            overlay.setClickable(false);
            overlay.setScaleType(ImageView.ScaleType.FIT_XY);
            // Example: for a 300 px wide row the fountain overlay is 450 wide and 390 high (400
            // minus 10), and the magic overlay is 300 wide and 190 high.
            float overlayHeight = isFountain ? 400.0F : 200.0F;
            float overlayWidth = ViewUtils.getViewWidth(itemView) * (isFountain ? 1.5F : 1.0F);
            float halfWidth = ViewUtils.getViewWidth(itemView) / 2.0F;
            float centerX = ViewUtils.getOffsetInRoot(itemView, true, null) + halfWidth;
            float itemY = ViewUtils.getOffsetInRoot(itemView, false, null);
            // The vertical centre sits half an overlay height above the row's top edge, so the
            // overlay rises upward from the row.
            ViewUtils.layoutCentered(overlay, centerX, itemY - overlayHeight / 2.0F, overlayWidth, overlayHeight - 10.0F);
            SpawnContext spawn;
            if (isFountain) {
               spawn = new SpawnContext(host, R.drawable.sprite_sheet_fountain, 8);
            } else {
               spawn = new SpawnContext(host, R.drawable.sprite_sheet_magic, 8);
            }

            ViewUtils.setVisible(overlay);
            Drawable drawable = overlay.getDrawable();
            // Frames are built only when the overlay does not already hold an AnimationDrawable.
            // At 70 ms per frame, the 8 frames of each sheet span 560 ms.
            if (!(drawable instanceof AnimationDrawable)) {
               AnimationDrawable animDrawable = new AnimationDrawable();
               drawable = animDrawable;
               int startFrame = Math.max(0, 0);

               int frameCount = Math.min(spawn.count, Integer.MAX_VALUE);


               for (int frameIdx = startFrame; frameIdx < frameCount; ++frameIdx) {
                  animDrawable.addFrame(spawn.sheet.getFrame(frameIdx), 70);
               }

               overlay.setImageDrawable(drawable);
            }

            ((AnimationDrawable) drawable).start();
            // The follow-up task gets the same host and overlay 500 ms after the animation starts.
            ViewUtils.runDelayed(500, new PlayPauseTask(host, overlay, 0));
            break;
         }
         default: {
            // A target of any other type makes this cast throw ClassCastException.
            SpriteNode node = (SpriteNode) this.target;
            boolean prepare = this.flag;
            node.detach(prepare);
         }
      }

   }
}
