/* Stand-in for the MoPub ad SDK's initialization listener (see MoPub). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
