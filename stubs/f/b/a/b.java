/*
 * Stand-in for an analytics library that App starts under these shortened names; no registry here
 * serves it. It sends nothing: with logging on, it writes one log line that the session started.
 */
package f.b.a;

import android.content.Context;
import android.util.Log;

public class b {
    public static class a {
        private boolean logEnabled;

        public a b(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void a(Context context, String apiKey) {
            if (logEnabled) Log.i("analytics", "session started");
        }
    }
}
