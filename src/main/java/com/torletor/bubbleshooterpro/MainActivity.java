/*
 * The entry activity sets ViewUtils.baseDir and can turn on the Log preference. It adds one to
 * SessionCount only when started without a non-empty "data" extra. It then logs the start and
 * opens ActivityBubbleShooter with empty data.
 */
package com.torletor.bubbleshooterpro;

import app.board.Prefs;

import android.os.Bundle;

import animation.ViewUtils;

import app.base.AppActivity;

public class MainActivity extends AppActivity {

  /**
   * Evaluates to false, so the Log preference is not written.
   */
  public static boolean logEnabled=!true;
  public static boolean disableSensors;

    
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Set before any other activity starts, because ActivityTestingParticleSystem reads baseDir in
    // onCreate.
    ViewUtils.baseDir=getExternalFilesDir(null);
    setContentView(R.layout.activity_main);
    if(logEnabled) {
      Prefs.putBoolean("Log", true);
    }



    Bundle extras = getIntent().getExtras();
    String data = extras==null ? "" : 
    extras.getString("data");
    // No extras give "", and a missing or empty "data" value gives the same result, so each of
    // these counts as a launcher start. Any non-empty value is logged as an internal restart.
    fromLauncher = data ==null || data.length() ==0;
    if (fromLauncher) Prefs.putInt(Prefs.getSessionCount() + 1, "SessionCount");
    ViewUtils.logMessage("App Started"+ (fromLauncher ?"":" (internal restart)"));
    
    ViewUtils.startActivityWithData(this, ActivityBubbleShooter.class,"");
    

  }
  @Override
  public final void onResume(){
    super.onResume();

    
  }
public boolean fromLauncher;

  
    
}
