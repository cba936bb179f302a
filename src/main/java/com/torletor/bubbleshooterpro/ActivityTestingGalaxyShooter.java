/*
 * Runs a ShooterScene testing screen. onCreate builds the scene and posts ScreenSetupRunnable code
 * 2, while onPause and onResume stop and restart its glow effect and switch the static
 * AnimationScheduler.paused flag.
 */
package com.torletor.bubbleshooterpro;

import android.os.Bundle;

import animation.AnimationScheduler;
import animation.ViewUtils;

import app.flyer.ShooterScene;

import app.tasks.ScreenSetupRunnable;

import app.base.AppActivity;

public class ActivityTestingGalaxyShooter extends AppActivity
{
    public ShooterScene galaxyGame;
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup, including from super.onCreate, is logged instead of
        // propagated; galaxyGame then stays null if ShooterScene failed, which the lifecycle
        // methods check.
        try
        {
            super.onCreate(savedInstanceState);

            setContentView( R.layout.activity_testing_galaxy_shooter );
            
            galaxyGame = new ShooterScene( this );
    
            ViewUtils.postToDecorView( this, new ScreenSetupRunnable( 2, this ) );
        }
        catch ( Exception e )
        {
            ViewUtils.logException( e );
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        
        if ( null != galaxyGame )
        {
            if ( null != galaxyGame.glowEffect )
                galaxyGame.glowEffect.stopped = true;

            // paused is static, so this pause applies to every user of AnimationScheduler and not
            // only this scene.
            AnimationScheduler.paused = true;
        }
    }
    
    @Override
    public final void onResume()
    {
        super.onResume();

        if ( null != galaxyGame )
        {
            // The scheduler is unpaused and stopped is cleared before spawn is called, so the
            // respawned effect starts with both flags already reset.
            AnimationScheduler.paused = false;
            
            if ( null != galaxyGame.glowEffect )
            {
                galaxyGame.glowEffect.stopped = false;
                
                galaxyGame.glowEffect.spawn();
            }
        }
    }
}
