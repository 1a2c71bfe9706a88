/*
 * Holds the running Application in a static field set in onCreate, so code without a Context can
 * reach the application context. getAppContext throws NullPointerException if called before
 * onCreate has run.
 */
package com.bravelor.tv;

import android.app.Application;
import android.content.Context;

import com.bravelor.tv.util.PrefsUtils;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every preference read and write goes through this context.
        PrefsUtils.setContext(this);
    }
}
