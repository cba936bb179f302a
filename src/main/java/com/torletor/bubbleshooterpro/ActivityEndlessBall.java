/*
 * Screen that only runs the base AppActivity setup and then shows the activity_endless_ball
 * layout.
 */
package com.torletor.bubbleshooterpro;

import android.os.Bundle;

import app.base.AppActivity;

public class ActivityEndlessBall extends AppActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.activity_endless_ball );
    }
}
