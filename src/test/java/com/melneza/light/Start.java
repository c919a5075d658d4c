/*
 * Hosts MainActivity in Robolectric, both for an interactive runner and for the tests. launch
 * grants the camera if asked and installs a back camera with a flash (0), a front camera without
 * (1) and an orientation sensor. It also registers a torch callback that keeps each camera's state
 * in torch and logs each change of camera 0 in switches, timed from since. The run test reads one
 * command per line from standard input, applies it, idles the main looper and prints the line with
 * a one-line summary of the state.
 */
package com.melneza.light;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.animation.Animation;

import app.flash.ads.AdCooldown;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts the app, and commands come on standard input, one a line, each
 * answered by a line of state (see README). The tests start the app through launch too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Buttons whose selected state the state summary lists.
     */
    static final String[] BUTTONS = {"screen_1", "screen_2", "screen_3", "screen_4", "speed_1", "speed_2",
            "speed_3", "speed_4", "morseBye", "morseGood", "morseMiss", "morseOk"};
    /** Torch of each camera, and the back torch's switches as "ms on" or "ms off" since {@link #since}. */
    public static final Map<String, Boolean> torch = new TreeMap<>();
    /**
     * Only camera 0's changes are logged here; clearSwitches and each run command empty this list
     * and reset since together.
     */
    public static final List<String> switches = new ArrayList<>();
    public static long since;

    /** Gives the device its cameras and orientation sensor, then starts MainActivity. */
    public static ActivityController<MainActivity> launch(boolean cameraAllowed) {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity finds the camera already allowed when it is
        // created.
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Re-adding the cameras on each launch also resets their entries in torch to off.
        addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_BACK, true);
        addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_FRONT, false);
        // torch and switches are static and shared across launches, so the log restarts here.
        switches.clear();
        since = System.currentTimeMillis();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                // put returns the previous state, so a report that repeats the current state adds
                // no switch; an entry reads like "812 off", in ms since since.
                if (torch.put(id, on) != on && id.equals("0"))
                    switches.add((System.currentTimeMillis() - since) + (on ? " on" : " off"));
            }
        }, null);
        // The sensor that turn sends its events through.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // setup takes the activity through create, start, post-create and resume and makes it
        // visible before returning.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void addCamera(CameraManager cameras, String id, int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, characteristics);
        // Seeds the camera as off, so its id appears in the state before its torch ever changes.
        torch.put(id, false);
    }

    /** Lets ms pass for the background threads and the main looper alike. */
    public static void pass(long ms) throws InterruptedException {
        // Steps of at most 10 ms, for example 25 as 10, 10, 5. Each step sleeps real time for the
        // background threads, then advances the main looper by the same step, keeping the two
        // clocks close.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(10, ms);
            Thread.sleep(step);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Answers the last camera permission request. */
    public static void answer(MainActivity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Delivers the result straight to the activity, using the last request's code and
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    public static View view(MainActivity activity, String name) {
        // getIdentifier looks the id up by name and gives 0 for a name it does not know.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static void turn(MainActivity activity, float degrees) {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The heading goes in values[0], with the other two values left at 0.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{degrees, 0, 0}).build());
    }

    /** The angle that the compass image's last animation turns it to. */
    public static float compass(MainActivity activity) {
        Animation animation = view(activity, "compressImg").getAnimation();
        // Reads the target angle from a private field of the animation by reflection; with no
        // animation yet, this reads as 0.
        return animation == null ? 0 : ReflectionHelpers.<Float>getField(animation, "mToDegrees");
    }

    static String state(MainActivity activity) {
        List<String> selected = new ArrayList<>();
        for (String name : BUTTONS) if (view(activity, name).isSelected()) selected.add(name);
        View screen = view(activity, "screen_layout");
        String colour = screen.getBackground() instanceof ColorDrawable
                ? String.format("#%06X", ((ColorDrawable) screen.getBackground()).getColor() & 0xFFFFFF) : "none";
        return "torch " + torch + " light=" + view(activity, "light_on_off").isSelected()
                + " lamp=" + view(activity, "dengguang").isSelected() + " wheel=" + activity.wheel.getCurrentItem()
                + " selected=" + selected + " screen=" + (screen.getVisibility() == View.VISIBLE ? colour : "hidden")
                + " compass=" + compass(activity) + " toast=" + ShadowToast.getTextOfLatestToast()
                + " cooldown=" + AdCooldown.getInstance().isCooling();
    }

    static void shot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Draws the whole window at its laid-out size; the native graphics mode set on the class
        // is what makes the pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        // Starts without the camera, so a session can try both allow and deny.
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(state(activity));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits off only the command word; the rest, spaces included, is the argument, so
            // "shot out/a b.png" gives "out/a b.png".
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            // Each command starts an empty switch log, so the list printed after wait covers only
            // that wait.
            switches.clear();
            since = System.currentTimeMillis();
            try {
                switch (words[0]) {
                    case "allow": answer(activity, true); break;
                    case "deny": answer(activity, false); break;
                    // Unlike tap in MainActivityTest this click does not idle; the idle after the
                    // switch does that.
                    case "tap": view(activity, arg).performClick(); break;
                    // Turns an absolute item into a relative scroll: at item 3, "wheel 8" scrolls
                    // by 5.
                    case "wheel": activity.wheel.scroll(Integer.parseInt(arg) - activity.wheel.getCurrentItem(), 0); break;
                    case "turn": turn(activity, Float.parseFloat(arg)); break;
                    case "wait": pass(Long.parseLong(arg)); break;
                    case "back": activity.onBackPressed(); break;
                    case "shot": shot(activity, arg); break;
                    // A blank line prints nothing; continue skips both the idle and the state
                    // line.
                    case "": continue;
                    default: System.out.println("unknown command: " + line); continue;
                }
                shadowOf(getMainLooper()).idle();
                System.out.println(line + ": " + state(activity) + (words[0].equals("wait") ? " switched=" + switches : ""));
            } catch (Exception e) {
                // A bad number, an unknown view or a failing call prints one failed line, and the
                // session goes on.
                System.out.println(line + ": failed: " + e);
            }
        }
        // At the end of input the activity is shut down as on closing, and the final state shows
        // what that left.
        controller.pause().stop().destroy();
        System.out.println("end: " + state(activity));
    }
}
