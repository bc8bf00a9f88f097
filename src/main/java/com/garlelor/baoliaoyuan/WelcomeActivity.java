/*
 * Forwards straight to SplashActivity and finishes itself, so pressing Back on the splash does not
 * return to this empty screen.
 */
package com.garlelor.baoliaoyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the intro pages and leaves.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
