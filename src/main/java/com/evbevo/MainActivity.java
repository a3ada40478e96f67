package com.evbevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start, and what the tracking notification opens. It starts both location services.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, BackgroundLocationUpdateService.class));
        startService(new Intent(this, GoogleService.class));
    }
}
