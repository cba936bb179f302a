/*
 * Sets up ActivityTesting2 and checks that the root view under android.R.id.content is shown and
 * has a MySurfaceView as its first child.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.torletor.bubbleshooterpro.Share.MySurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTesting2Test {

    @Test
    public void showsItsLayout() {
        ActivityTesting2 activity = Robolectric.setupActivity(ActivityTesting2.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof MySurfaceView);
        assertTrue(root.isShown());
    }
}
