/*
 * Shows the activity_testing4 layout, then posts ScreenSetupRunnable code 1 to the decor view and
 * schedules DispatchRunnable code 2 through runAfterDelay with a delay of 20.
 */
package com.torletor.bubbleshooterpro;

import android.os.Bundle;

import animation.ViewUtils;

import app.tasks.DispatchRunnable;
import app.tasks.ScreenSetupRunnable;

import app.base.AppActivity;

public class ActivityTesting4 extends AppActivity
{
    public static final int INITIAL_VALUE = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.activity_testing4 );
        
        ViewUtils.postToDecorView( this, new ScreenSetupRunnable( 1, this ) );
        
        ViewUtils.runAfterDelay( 20, new DispatchRunnable( 2, this ) );
    }
}
