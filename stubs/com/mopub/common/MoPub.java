/*
 * Stand-in for the MoPub ad SDK, which no registry here serves and which is not rebuilt: no
 * network, no real ads. It only lets AdManager's own code run.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    /** Reports, posted to the main thread, that initialization finished. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
