package com.brivezo.christmasclicker3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

/**
 * Class for our splash screen and startup activity.  This class shows the splash layout
 * and starts the MainActivity after a short delay.
 */
public class SplashActivity extends ActionBarActivity {
    private Thread m_SplashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, which is why it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The 2-second wait runs off the UI thread. Navigation is posted back to the UI thread.
        // onStop interrupts the wait, so leaving the splash cancels it and a return starts anew.
        m_SplashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    initServices();
                    Thread.sleep(2000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadGameActivity();
                        }
                    });

                } catch(Exception e) {
                }
            }
        });
        m_SplashThread.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        m_SplashThread.interrupt();
    }

    private void initServices() {

    }

    private void loadGameActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Removing the splash means Back from MainActivity does not return here.
        finish();
    }
}
