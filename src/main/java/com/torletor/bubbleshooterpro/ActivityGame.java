/*
 * Runs the main game screen around one reused GameBoard. onCreate locks portrait, hides the system
 * UI, loads six sounds into soundPlayer under the key strings below, wires the sound, menu and
 * replay buttons, shows the splash, and posts two GameInitTask runs to the decor view. startLevel
 * resets the timer, hides the splash, requests ads through adManager and gives the board a new
 * PhysicsWorld. playSound and updateSoundIcons both read the shared soundOn flag. onPause and
 * onResume keep Notifier.inForeground in step with whether this screen is in front.
 */
package com.torletor.bubbleshooterpro;

import app.board.GameBoard;
import app.board.BoardUpdateTask;
import app.board.Prefs;
import app.board.SceneTask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.CounterLabel;
import animation.GameHud;
import animation.SoundManager;
import animation.UnityAdsManager;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.LevelScene;
import app.tasks.DispatchRunnable;
import app.tasks.FrameStepRunnable;
import app.tasks.GameInitTask;
import app.tasks.GameMenuTask;
import app.tasks.GameToggleTask;
import app.tasks.ScreenSetupRunnable;
import app.tasks.UiUpdateTask;

import app.base.AppActivity;

import com.torletor.bubbleshooterpro.Share.Notifier;

import java.io.File;

import physics.PhysicsWorld;

/**
 * Main game screen. Views and sounds are set up in onCreate, and each level is started through
 * startLevel, which reuses one GameBoard.
 */
public class ActivityGame extends AppActivity
{
    /**
     * Passed as the code to the first GameInitTask and to the menu and replay click tasks; the
     * second GameInitTask and the sound toggle use 1 instead.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Starts null and is dereferenced in startLevel without a check, so it must be assigned before
     * the first startLevel call.
     */
    public UnityAdsManager adManager = null;
    
    public SoundManager soundPlayer = null;
    /**
     * Read from the Audio preference in onCreate, with true as the default; when false, playSound
     * returns at once and updateSoundIcons shows the off icon.
     */
    public boolean soundOn = true;
    
    /**
     * Each key is used both by onCreate to load a raw sound and by callers of playSound to find
     * it, so a key changed here changes both sides together.
     */
    public String soundLevelWon = "LevelWon";
    public String soundLevelStart = "LevelStart";
    public String soundBallFired = "BallFired";
    public String soundStarAdding = "StarAdding";
    public String soundWordWiped = "WordWiped";
    public String soundBallShooting = "BallShooting";
    
    public CounterLabel timerText;
    
    public GameHud hud;
    
    public ConstraintLayout gameLayout;
    
    /**
     * Created on the first startLevel call and kept for every later level; each level replaces
     * only its world.
     */
    public GameBoard levelController;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // reading the field makes sure ViewUtils is initialised first
        File baseDir = ViewUtils.baseDir;
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        
        ViewUtils.hideSystemUi(this);

        setContentView(R.layout.activity_game);
        
        timerText = new CounterLabel( (TextView)findViewById(R.id.textTimer) );
        
        soundPlayer = new SoundManager( this );
        
        soundPlayer.loadDefault( R.raw.level_won01, soundLevelWon );
        soundPlayer.loadDefault( R.raw.level_start, soundLevelStart );

        soundPlayer.loadDefault( R.raw.ball_placed, soundBallFired );
        soundPlayer.loadDefault( R.raw.star_adding, soundStarAdding );
        soundPlayer.loadDefault( R.raw.word_wiped, soundWordWiped );
        soundPlayer.loadDefault( R.raw.ball_shooting, soundBallShooting );

        soundOn = Prefs.getBoolean( "Audio", true );
        updateSoundIcons();
        
        // The sound area runs GameToggleTask with code 1, while the replay button below uses code
        // 0.
        ViewUtils.setOnClickAction( findViewById(R.id.layoutSounds), new GameToggleTask( this, 1 ) );

        {
            // The splash starts visible with its text fully transparent; DispatchRunnable code 0
            // is posted on the text view itself, and startLevel later hides the whole splash.
            ViewUtils.setVisible( findViewById(R.id.layoutSplash) );
            
            TextView textSplash = (TextView)findViewById( R.id.textSplash );
            
            textSplash.setAlpha( 0f );

            ViewUtils.postRunnable( textSplash, new DispatchRunnable( 0, textSplash ) );
        }

        gameLayout = (ConstraintLayout) findViewById(R.id.layoutGame);
        
        // The two init tasks are posted to the decor view in this order, code 0 first and code 1
        // second, after the click handlers in between are attached.
        ViewUtils.postToDecorView( this, new GameInitTask(this, INITIAL_VALUE) );
        
        ViewUtils.setOnClickAction( findViewById(R.id.imageMenu), new GameMenuTask(this, INITIAL_VALUE) );
        
        ViewUtils.setOnClickAction( findViewById(R.id.imageReplay), new GameToggleTask(this, INITIAL_VALUE) );

        ViewUtils.postToDecorView( this, new GameInitTask(this, 1) );

        // The daily reminder, which Notifier posts only while the game is not in front.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating( AlarmManager.RTC,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
            PendingIntent.getBroadcast( this, 0, new Intent(this, Notifier.class), PendingIntent.FLAG_IMMUTABLE ) );
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so Notifier can tell whether the game is showing
        // when the alarm fires.
        Notifier.inForeground = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Notifier.inForeground = true;
    }
    
    /**
     * Plays the star sound, then flies a 200x200 gold star from position to hud.position over
     * 1000 and hands it to the HUD.
     */
    public final void spawnStar(Vector2 position)
    {
        // Both the sound and the new star view go through hud.activity rather than this.
        ActivityGame activity = hud.activity;
        activity.playSound( activity.soundStarAdding, 1.0f );
        
        ImageView star = new ImageView( hud.activity );
        star.setElevation( 5.0f );
        // Added to the HUD foreground; the elevation of 5 draws it above siblings that have a
        // lower elevation.
        hud.foreground.addView( star );
        
        float size = 200;
        ViewUtils.setBounds( star, position.posX, position.posY, size, size );
        
        star.setImageResource( R.drawable.star_gold );
        star.setScaleX( 0.5f );
        star.setScaleY( 0.5f );
        
        // With size 200, halfSize is 100. The end x and y are both target minus 100, which centres
        // the 200-wide view on hud.position.
        Vector2 target = hud.position;
        float targetX = target.posX;
        float halfSize = size * 0.5f;
        float targetY = target.posY - halfSize;
        
        // These are the scales in effect when the animations start, so the star grows from 0.3 to
        // full size during the flight.
        star.setScaleX( 0.3f );
        star.setScaleY( 0.3f );
        
        LinearInterpolator interpolator = new LinearInterpolator();
        long duration = 1000;
        
        // x moves at a constant rate while y and both scales accelerate, so the flight path bends
        // instead of running straight.
        ViewUtils.animate( star, duration, "x", targetX - halfSize, interpolator ).start();
        ViewUtils.animate( star, duration, "y", targetY, new AccelerateInterpolator() ).start();
        ViewUtils.animate( star, duration, "scaleX", 1.0f, new AccelerateInterpolator() ).start();
        ViewUtils.animate( star, duration, "scaleY", 1.0f, new AccelerateInterpolator() ).start();
        
        // UiUpdateTask code 6 receives the star at 1001, one unit after the 1000-long animations
        // end; GameMenuTask code 1 is scheduled at 1000.
        ViewUtils.runDelayed( 1001, new UiUpdateTask( hud, 6, star ) );
        
        ViewUtils.runDelayed( 1000, new GameMenuTask(this, 1) );
    }
    
    public final void startLevel()
    {
        // Runs on every fifth level: level 4 gives 4 % 5 == 4 and posts ScreenSetupRunnable code
        // 9, as do levels 9 and 14, while level 10 gives 0 and skips it.
        if ( 4 == Prefs.getLevel() % 5 )
            ViewUtils.postToDecorView( this, new ScreenSetupRunnable( 9, this ) );
        
        // An interstitial is requested at the start of every level, before the banner check.
        adManager.showInterstitial( null, null, null );
        
        ViewGroup bannerLayout = (ViewGroup) findViewById(R.id.layoutBannerAd);
        
        // request a banner only when none is shown yet and the player is past the first levels
        boolean showBanner = false;
        
        if ( false == ViewUtils.isDebug() )
        {
            boolean hasChild = false;
            
            // Every child of a ViewGroup is a View, so hasChild becomes true as soon as the layout
            // has any child.
            for ( int i = 0; i < bannerLayout.getChildCount(); i++ )
            {
                if ( bannerLayout.getChildAt(i) instanceof View )
                {
                    hasChild = true;
                    break;
                }
            }
            
            // Example: at level 4 with an empty banner layout a banner is requested; at level 3,
            // or with a banner already present, none is.
            if ( false == hasChild && Prefs.getLevel() >= 4 )
            {
                showBanner = true;
            }
        }
        
        if ( showBanner )
        {
            // LevelScene code 3 gets the banner layout and the Banner_Android id, and
            // adManager.runWhenReady is called with code 1.
            adManager.runWhenReady( 1, new LevelScene( adManager, "Banner_Android", bannerLayout, 3 ), null );
        }

        CounterLabel timer = timerText;
        // The timer count goes back to 0 on every level and is then refreshed.
        timer.count = 0;
        timer.refresh();

        ViewUtils.setGone( findViewById(R.id.layoutSplash) );

        if ( null == levelController )
        {
            levelController = new GameBoard(this);
        }

        GameBoard board = levelController;

        board.locked = false;
        
        // The old world's loop is stopped before the field is overwritten, so it is not left
        // running once the new world takes its place.
        if ( null != board.world )
        {
            board.stopLoop();
        }
        
        // The world must exist before SceneTask code 0 is posted on the next line.
        board.world = new PhysicsWorld( board.boardLayout, new DispatchRunnable( 5, board ), new BoardUpdateTask( board, 0 ) );
        
        ViewUtils.postToDecorView( board.game, new SceneTask( board, 0 ) );

        // The flag is kept per playing mode, for example "FirstLevelSeen2" for mode 2. When it is
        // unset, the timer is held and the frame step sets it after a delay.
        if ( false == Prefs.getBoolean("FirstLevelSeen" + Prefs.getInt(0, "PlayingMode"), false ) )
        {
            timerText.dirty = false;

            ViewUtils.runDelayed( 1000, new FrameStepRunnable( 0 ) );
        }
    }

    public final void playSound( String name, float volume )
    {
        if ( false == this.soundOn ) {
            return;
        }
        
        SoundManager player = soundPlayer;
        
        // getOrDefault returns -1 for a key that was never loaded, and that -1 still reaches play;
        // only a key mapped to null is skipped.
        Integer soundId = player.soundIds.getOrDefault( name, -1 );
        
        if ( null != soundId )
        {
            player.play( soundId, volume );
        }
    }
    
    public final void updateLevelText()
    {
        ((TextView)findViewById(R.id.textLevel))
            .setText( "LEVEL " + Prefs.getLevel() );
    }
    
    /**
     * Because super is not called, the back button does not finish this screen.
     */
    @Override
    public final void onBackPressed() {
    }

    public final void updateSoundIcons()
    {
        // Exactly one of the two icons is visible; GONE also releases the hidden icon's layout
        // space.
        findViewById(R.id.imageSoundOn)
            .setVisibility( soundOn ? View.VISIBLE : View.GONE );
        
        findViewById(R.id.imageSoundOff)
            .setVisibility( soundOn ? View.GONE : View.VISIBLE );
    }
}
