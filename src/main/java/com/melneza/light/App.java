package com.melneza.light;

import android.app.Application;

import androidx.multidex.MultiDex;

import f.b.a.b;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Any failure during this setup is only logged, so application startup still completes.
        try {
            b.a builder = new b.a();
            builder.b(true);
            builder.a(getApplicationContext(), "YOUR_API_KEY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
