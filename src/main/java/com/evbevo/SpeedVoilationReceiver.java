package com.evbevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * The speed alarm. BackgroundLocationUpdateService schedules this broadcast 1 s after a speed
 * violation, and stops and releases mMediaPlayer once the speed is back to 60 km/h or less.
 */
public class SpeedVoilationReceiver extends BroadcastReceiver {

    public static MediaPlayer mMediaPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Plays the device's default alarm sound in a loop until the service stops it.
        mMediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }
}
