/*
 * Flashes a string of symbols as light pulses, one symbol at a time. requestToggle or
 * scheduleToggle reads the first character, picks a short or long duration, and hands the rest of
 * the string to a ToggleTask. That task waits (except for the first symbol), flips the light and
 * starts a ToggleFinishTask. The finish task holds for the same duration, flips the light back and
 * calls scheduleToggle with the remainder. The chain ends when the trimmed remainder is empty, or
 * when finishToggle sets cancelled, which each step checks.
 */
package app.flash;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melneza.light.MainActivity;

public class LightToggler {
    public final MainActivity activity;
    /**
     * Set only by finishToggle and cleared nowhere in this class, so one toggler plays until its
     * first stop and ignores later requests.
     */
    public boolean cancelled = false;
    /**
     * True means the next ToggleTask flips without its leading pause; every ToggleTask clears it,
     * so later symbols wait their duration before lighting.
     */
    public boolean immediate = true;
    public AsyncTask<Integer, Void, String> toggleTask;
    public AsyncTask<Integer, Void, String> delayTask;
    /**
     * Milliseconds for a '.' symbol; any other first character, not only '-', gets longDelay.
     */
    public final Integer shortDelay = 300;
    public final Integer longDelay = 800;

    public LightToggler(MainActivity activity) {
        this.activity = activity;
    }

    public void requestToggle(String text, MainActivity activity) {
        if (cancelled) {
            return;
        }
        // Resetting immediate makes the first symbol light at once instead of after a pause.
        immediate = true;
        // Trimming at each step also drops spaces between symbols: ". -" plays '.' and then passes
        // "-" on.
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Integer delayValue = text.charAt(0) == '.' ? shortDelay : longDelay;
        text = text.substring(1);
        startToggleTask(text, delayValue, activity);
    }

    /**
     * Same parsing as requestToggle, but immediate is left as the finished task set it, so each
     * later symbol is preceded by a gap of its own duration. Example: ".-" lights for 300 ms, goes
     * dark for 800 ms, then lights for 800 ms.
     */
    public final void scheduleToggle(String text, MainActivity activity) {
        if (cancelled) {
            return;
        }
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Integer delayValue = text.charAt(0) == '.' ? shortDelay : longDelay;
        text = text.substring(1);
        startToggleTask(text, delayValue, activity);
    }

    public final void startToggleTask(String text, Integer delay, MainActivity activity) {

        // delay is used twice: the constructor keeps it for the hold in ToggleFinishTask, and
        // params[0] carries it for the leading pause; the pool executor runs the task alongside
        // other AsyncTasks.
        toggleTask = new ToggleTask(this, text, activity, delay).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, delay);

    }

    /**
     * One-shot stop. It sets cancelled for good, cancels the tasks that have started, clears
     * isLighOn so the next word starts from dark, and sets the light to match the button.
     */
    public void finishToggle() {
        try {
            if (cancelled) {
                return;
            }
            cancelled = true;
            immediate = true;
            if (toggleTask != null) toggleTask.cancel(true);
            if (delayTask != null) delayTask.cancel(true);
            activity.isLighOn = false;
            if (activity.light_on_off.isSelected()) {
                activity.turnOnLight();
            } else {
                activity.turnOffLight();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public static class ToggleTask extends AsyncTask<Integer, Void, String> {
        public final LightToggler lightToggler;
        public final MainActivity activity;
        public final String text;
        public final Integer delay;

        ToggleTask(LightToggler lightToggler, String text, MainActivity activity, Integer delay) {

            this.lightToggler = lightToggler;
            this.text = text;
            this.activity = activity;
            this.delay = delay;

        }

        @Override
        public String doInBackground(Integer... params) {
            try {
                try {

                    // The sleep runs off the main thread; an interruption from cancel(true) is
                    // caught, and the text is still returned.
                    if (!lightToggler.immediate) {
                        Thread.sleep(params[0]);
                    }
                    lightToggler.immediate = false;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return text;
            } catch (Throwable ex) {
                return text;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A task cancelled with cancel(true) gets onCancelled instead of this call, so this
            // check covers a stop that came after the background work ended.
            if (lightToggler.cancelled) {
                return;
            }
            if (activity.isLighOn) {
                activity.turnOffLight2();
            } else {
                activity.turnOnLight2();
            }

            // Keeping the task lets finishToggle cancel a hold that is in progress.
            lightToggler.delayTask = new ToggleFinishTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, delay);

        }

        public static class ToggleFinishTask extends AsyncTask<Integer, Void, String> {
            public final ToggleTask task;

            ToggleFinishTask(ToggleTask task) {

                this.task = task;
            }

            @Override
            public String doInBackground(Integer... params) {

                try {
                    Thread.sleep(params[0]);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return task.text;
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                if (task.lightToggler.cancelled) {
                    return;
                }
                if (task.activity.isLighOn) {
                    task.activity.turnOffLight2();
                } else {
                    task.activity.turnOnLight2();
                }

                task.lightToggler.scheduleToggle(result, task.activity);

            }
        }
    }
}
