/*
 * Shows the activity_main layout, whose nav_host_fragment supplies the NavController that screens
 * use to navigate. One registered listener may consume key events before the normal dispatch sees
 * them.
 */
package com.bravelor.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.xptt.tv.R;

/**
 * Hosts the navigation graph. Key events are offered to the registered listener first.
 */
public class MainActivity extends AppCompatActivity {

    public interface ActivityListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    private ActivityListener activityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public NavController getNavController() {
        // Looked up on every call. The cast assumes nav_host_fragment is a NavHostFragment, and
        // the lookup only works after setContentView has run in onCreate.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getNavController();
    }

    /**
     * Only one listener is kept; null clears it.
     */
    public void setActivityListener(ActivityListener listener) {
        activityListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener that returns true consumes the event, so focus movement and default key
        // handling never see it. Returning false lets the event continue.
        if (activityListener != null && activityListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
