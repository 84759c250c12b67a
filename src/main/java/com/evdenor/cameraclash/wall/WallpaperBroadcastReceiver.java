/*
 * Turns the wallpaper refresh broadcast into a TickDispatcher notification, which makes the
 * wallpaper service redraw; other or null actions are ignored by the constant-first equals check.
 */
package com.evdenor.cameraclash.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callbacks.TickDispatcher;

public class WallpaperBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.evdenor.cameraclash.action.WALLPAPER_REFRESH".equals(intent.getAction())) {
            TickDispatcher.notifyListeners();
        }
    }
}
