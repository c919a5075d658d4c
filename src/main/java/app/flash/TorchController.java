/*
 * Blinks the back camera flash at a chosen rate while the activity's light button is selected. A
 * shared instance is set up with init, then startBlinking finds the torch cameras once and starts
 * a Timer at the period chosen by intervalIndex, which posts blinkTask to the UI thread. Each tick
 * flips torchOn and either sets torch mode on every found camera (API 23 and up) or switches the
 * legacy Camera flash mode through toggleFlash. A tick that finds the button deselected calls
 * stopBlinking, which cancels the timer and clears running.
 */
package app.flash;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.melneza.light.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TorchController {
    public MainActivity mainActivity;
    public Activity activity;
    public boolean running = false;
    public CameraManager cameraManager;
    public List<String> torchCameraIds = null;
    public Timer timer;
    public TimerTask timerTask;
    public int intervalIndex;
    /**
     * Periods in milliseconds, slowest first: intervalIndex 0 gives 2000 ms and 9 gives 100 ms; an
     * index outside 0..9 throws inside startBlinking's catch, so nothing is scheduled.
     */
    public final Integer[] intervals = {2000, 1700, 1400, 1100, 900, 700, 500, 300, 200, 100};
    /**
     * Holds the state the last tick set; both branches of blinkTask decide the next state from it.
     */
    public boolean torchOn = false;
    public int tickCount = 0;
    public Long lastTickTime = System.currentTimeMillis();
    public Runnable blinkTask = new Runnable() {
        @Override
        public void run() {

            // A tick that finds the button deselected ends blinking itself, without switching the
            // torch.
            if (!mainActivity.light_on_off.isSelected()){

                TorchController.this.stopBlinking();

                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Long timeStamp = System.currentTimeMillis();
                // Tick counter and elapsed time since the previous tick; the text itself is not used
                String tickInfo = (tickCount++) + "  " + (timeStamp - lastTickTime);
                lastTickTime = timeStamp;
                if (torchOn) {
                    torchOn = false;
                    // Each camera id is tried on its own, so one failing camera does not keep the
                    // others from switching.
                    for (String id : torchCameraIds) {
                        try {
                            cameraManager.setTorchMode(id, false);
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                    }
                } else {
                    torchOn = true;
                    for (String id : torchCameraIds) {
                        try {
                            cameraManager.setTorchMode(id, true);
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }
            } else {
                Long timeStamp = System.currentTimeMillis();
                // Tick counter and elapsed time since the previous tick; the text itself is not used
                String tickInfo = (tickCount++) + "  " + (timeStamp - lastTickTime);
                lastTickTime = timeStamp;
                toggleFlash();
            }

        }
    };

    public TorchController() {
    }

    public static class TorchHolder {
        /**
         * Built when TorchHolder is first used, giving one shared controller through the holder
         * idiom.
         */
        public static final TorchController INSTANCE = new TorchController();

        public static TorchController getInstance() {
            return INSTANCE;
        }
    }

    public static TorchController getInstance() {
        return TorchHolder.getInstance();
    }

    public final void loadTorchCameraIds() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The list is created before querying, so a failed query leaves it empty and the lookup is
        // never retried. On older versions the list stays null, and only the API 23 branch reads
        // it.
        if (torchCameraIds == null) {
            torchCameraIds = new ArrayList<>();
        } else {
            return;
        }
        try {
            cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                boolean torchAvailable = false;
                if (flashAvailable != null)
                    torchAvailable = flashAvailable;

                // Only back-facing cameras that report a flash are kept; a null
                // FLASH_INFO_AVAILABLE counts as no flash.
                if (torchAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    torchCameraIds.add(id);
                }

            }


        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public final void setIntervalIndex(int intervalIndex) {
        this.intervalIndex = intervalIndex;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    public void startBlinking() {

        try {

            // Clearing any earlier timer first keeps two timers from flipping the torch at once.
            stopBlinking();

            running = true;

            loadTorchCameraIds();

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread; posting to the UI thread keeps torchOn and
                    // the camera calls on one thread.
                    activity.runOnUiThread(blinkTask);
                }
            };
            // With delay 0 the first flip happens at once; fixed rate keeps the ticks tied to the
            // start time.
            timer.scheduleAtFixedRate(timerTask, 0, intervals[intervalIndex]);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public void stopBlinking() {
        if (!running)
            return;
        try {
            // Resetting the flag means the next blink session begins by turning the torch on.
            torchOn = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        } finally {
            // Placed in finally so running is cleared even if a cancel call throws.
            running = false;
        }

    }

    public final void toggleFlash() {
        try {
            // The legacy camera is opened on the first toggle and kept on the activity for later
            // ticks.
            if (mainActivity.camera == null) {
                mainActivity.camera = Camera.open();
            }

            Camera.Parameters p = mainActivity.camera.getParameters();
            // The mode is chosen before the flag flips: torchOn false selects FLASH_MODE_TORCH and
            // then becomes true.
            p.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);

            torchOn = !torchOn;
            mainActivity.camera.setParameters(p);
        } catch (Throwable ignore) {
            ignore.printStackTrace();

        }
    }

    /**
     * Must run before startBlinking, because the timer task and blinkTask use both activities and
     * the interval index.
     */
    public void init(Activity activity, MainActivity mainActivity, int intervalIndex) {
        setIntervalIndex(intervalIndex);
        setActivity(activity);
        setMainActivity(mainActivity);

    }
}
