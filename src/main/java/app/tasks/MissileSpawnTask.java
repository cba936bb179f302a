/*
 * Spawns one missile view in the missiles stage of the particle test activity: a new
 * ConstraintLayout holding a gem image on top and an animated jet flame below. The layout fades in
 * and slides up to startY, carries its color index as its tag, and sends touches to a
 * ParticleSpawnTask. The gem picture comes from the preset whose list index equals the spawner's
 * current color.
 */
package app.tasks;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.FileCleanupTask;
import animation.SpriteSheet;
import animation.TapListener;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class MissileSpawnTask implements animation.Action
{
    public final ActivityTestingParticleSystem.BubbleSpawner state;

    public final int missileX;

    public final int startY;


    public MissileSpawnTask(ActivityTestingParticleSystem.BubbleSpawner st, int missileX, int startY)
    {
        this.state = st;
        this.missileX = missileX;
        this.startY = startY;
    }


    @Override
    public final void run()
    {
        final ActivityTestingParticleSystem.BubbleSpawner state = this.state;
        final int missileX = this.missileX;
        final int startY = this.startY;

        // The color is read once, so the tag and the gem image both use this same value.
        final int safeColor = state.currentColor;
        // Missile size is a quarter of screen height by one eleventh of screen width; on a 1080 by
        // 1920 screen that is 98 by 480 pixels.
        final int height = (int)(0.25f * ViewUtils.getScreenHeight());
        final int width = (int)(ViewUtils.getScreenWidth() / 11.0f);
        final ViewGroup layoutStageMissiles = state.owner.findViewById(R.id.layoutStageMissiles);
        final ConstraintLayout layoutMissile = new ConstraintLayout(layoutStageMissiles.getContext());
        animation.ViewUtils.addViewWithId(layoutStageMissiles, layoutMissile);
        // The missile is first centred 200 px below startY, then Y animates to startY minus half
        // its height, which leaves its centre at startY.
        ViewUtils.layoutCentered(layoutMissile, missileX, 200.0f + startY, width, height);
        ViewUtils.animateFloatProperty(layoutMissile, "Y", startY - 0.5f * ViewUtils.getViewHeight(layoutMissile));
        // Alpha starts at 0.2 and animates to 1 while the move runs.
        layoutMissile.setAlpha(0.2f);
        ViewUtils.animateFloatProperty(layoutMissile, "alpha", 1.0f);

        final ParticleSpawnTask touchAction = new ParticleSpawnTask(state, layoutMissile, 0);

        // Listener setup is guarded, so a failure here is logged and the missile is still built.
        try
        {
            layoutMissile.setOnTouchListener(new animation.TapListener(touchAction));
            ViewUtils.setOnClickAction(layoutMissile, new animation.FileCleanupTask());
        }
        catch (Exception e)
        {
            ViewUtils.logException(e);
        }

        layoutMissile.setTag(safeColor);

        final ImageView imageGemAlone = animation.ViewUtils.createImageView(layoutMissile);
        // The gem fills the top half: it is centred at a quarter of the height with half the
        // height, e.g. 0 to 240 of 480 px.
        ViewUtils.layoutCentered(imageGemAlone, 0.5f * width, 0.25f * height, width, 0.5f * height);
        ViewUtils.setImageResource(imageGemAlone, state.owner.getPresets().presetList.get(safeColor).imageRes);
        imageGemAlone.setScaleType(ImageView.ScaleType.FIT_XY);

        final ImageView flamesImage = animation.ViewUtils.createImageView(layoutMissile);
        // The flames are centred at 72% of the height with half the height, so they span about 47%
        // to 97% and slightly overlap the gem.
        ViewUtils.layoutCentered(flamesImage, 0.5f * width, 0.72f * height, width, 0.5f * height);
        flamesImage.setScaleType(ImageView.ScaleType.FIT_XY);

        final int imageRes = R.drawable.sprite_sheet_jetfire02;
        final SpriteSheet spriteSheet = new SpriteSheet(state.owner, imageRes, 6);

        ViewUtils.setVisible(flamesImage);

        Drawable drawable = flamesImage.getDrawable();

        // An AnimationDrawable already on the image is reused instead of rebuilt; on either path
        // it is started below.
        if (!(drawable instanceof AnimationDrawable))
        {
            // Builds the flame animation from the six sprite sheet frames
            final AnimationDrawable frames = new AnimationDrawable();
            drawable = frames;

            int frame = Math.max(0, 0);
            final int frameCount = Math.min(6, Integer.MAX_VALUE);

            for (; frame < frameCount; frame++)
            {
                // Each frame lasts 100 ms, so one pass of the six frames takes 600 ms.
                frames.addFrame(spriteSheet.getFrame(frame), 100);
            }

            flamesImage.setImageDrawable(drawable);
        }

        ((AnimationDrawable)drawable).start();
    }
}
