package app.base;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import animation.ViewUtils;

/** The one base activity of every screen. */
public class AppActivity extends ComponentActivity {

    /**
     * Any screen can be the first of its process (the system restores the top one), so each sets
     * the data folder as MainActivity does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewUtils.baseDir = getExternalFilesDir(null);
        super.onCreate(savedInstanceState);
    }
}
