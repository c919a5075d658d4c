package app.flash.ads;

/**
 * Callers still build their message strings even though nothing is kept.
 */
public class DebugLog {
    // Logging is disabled; messages are discarded
    public static void log(String text) {
    }
}
