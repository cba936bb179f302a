package com.torletor.bubbleshooterpro;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Vector2;
import animation.ViewCollider;
import animation.ViewUtils;

import app.tasks.ScreenSetupRunnable;

import app.base.AppActivity;

import com.torletor.bubbleshooterpro.Share.BubbleSimulation;

/**
 * Only point is initialised here. The paint, sling views and layout fields stay null in onCreate, and
 * setup is left to the runnable posted with code 0.
 */
public class ActivityTesting3 extends AppActivity
{
    public static final int INITIAL_VALUE = 0;
    
    public Paint paint = null;
    public boolean dragArmed = false;
    public BubbleSimulation bubbleSimulation;
    
    public ImageView slingBall;
    public ImageView slingRod;
    public ImageView slingHandle;
    
    public ViewCollider ballCollider;
    public ConstraintLayout layoutRoot;
    public Vector2 point = new Vector2();

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.activity_testing3 );
        
        ViewUtils.postToDecorView( this, new ScreenSetupRunnable( 0, this ) );
    }
}
