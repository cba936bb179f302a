/*
 * Screen built on plain Activity rather than AppActivity; it only shows the activity_testing2
 * layout.
 */
package com.torletor.bubbleshooterpro;

import android.app.Activity;
import android.os.Bundle;

public class ActivityTesting2 extends Activity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.activity_testing2 );
    }
}
