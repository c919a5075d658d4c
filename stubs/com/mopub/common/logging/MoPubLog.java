/* Stand-in for the MoPub ad SDK's log levels (see com.mopub.common.MoPub). */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        INFO
    }
}
