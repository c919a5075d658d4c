/*
 * Installs MultiDex and starts the Flurry analytics agent with logging on when the process starts;
 * if building the agent throws, the error is printed and startup goes on.
 */
package com.melneza.light;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        try {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            builder.withLogEnabled(true);
            builder.build(getApplicationContext(), "YOUR_API_KEY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
