/*
 * Handles a broadcast by building a UiActionTask and running it, wrapped in a SafeRunnable, on a
 * new thread named "SliceThread".
 */
package com.torletor.bubbleshooterpro.Share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import animation.SafeRunnable;
import animation.ViewUtils;

import java.io.File;

import app.tasks.UiActionTask;

public class Notifier extends BroadcastReceiver {
    public String channelId = "channel_name";
    public static boolean inForeground;

    @Override
    public final void onReceive(Context context, Intent intent) {
        UiActionTask task = new UiActionTask(this, 9, context);
        File f = ViewUtils.baseDir;
        Thread thread = new Thread(new SafeRunnable(2, task));
        thread.setName("SliceThread");
        thread.start();
    }
}
