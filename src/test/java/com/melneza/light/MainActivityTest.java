/*
 * Drives MainActivity through Robolectric, using the cameras and orientation sensor from Start,
 * and holds helpers that other tests import. tap clicks a view by its id name and then runs the
 * main looper. clearSwitches restarts the log of torch switches, and assertSwitches checks that
 * log's order and gaps. The tests cover the camera permission, the steady and blinking torch,
 * Morse buttons, screen colour swaps, speed delays, the compass, the back toast, the interstitial
 * cooldown and shutdown. Timings rely on pass, which sleeps real time, so each asserted gap allows
 * 80 ms of slack.
 */
package com.melneza.light;

import static android.os.Looper.getMainLooper;
import static com.melneza.light.Start.launch;
import static com.melneza.light.Start.pass;
import static com.melneza.light.Start.switches;
import static com.melneza.light.Start.torch;
import static com.melneza.light.Start.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.flash.ads.AdCooldown;
import app.flash.ads.AdManager;

import com.compass.free.flashlight.torch.R;
import com.mopub.mobileads.MoPubInterstitial;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app with the camera allowed and all that it posts at start done. */
    static MainActivity start() {
        MainActivity activity = launch(true).get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static void tap(MainActivity activity, String name) {
        view(activity, name).performClick();
        // Idles the main looper so that work the click posts is done before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    public static void clearSwitches() {
        switches.clear();
        // Moves the zero point, so later switch times count from here.
        Start.since = System.currentTimeMillis();
    }

    /**
     * Asserts the back torch's switches since clearSwitches: on, off, on... the first at times[0]
     * and each next one its gap after the one before, within 80 ms.
     */
    public static void assertSwitches(long... times) {
        String seen = switches.toString();
        // Every assertion uses the seen list as its message, so a failure shows all the recorded
        // switches.
        assertEquals(seen, times.length, switches.size());
        long previous = 0;
        for (int i = 0; i < times.length; i++) {
            String[] at = switches.get(i).split(" ");
            long time = Long.parseLong(at[0]);
            assertEquals(seen, i % 2 == 0 ? "on" : "off", at[1]);
            // Gaps are compared rather than absolute times. For times 0, 200, 400 and switches at
            // 5, 210, 395, the gaps 5, 205, 185 each fall within 80 of 0, 200, 200.
            assertEquals(seen, times[i] - (i == 0 ? 0 : times[i - 1]), time - previous, 80);
            previous = time;
        }
    }

    static int colour(MainActivity activity) {
        return ((ColorDrawable) view(activity, "screen_layout").getBackground()).getColor();
    }

    @Test
    public void startsAsksForTheCameraAndHoldsZeroToTen() {
        // Without the camera granted, the activity must request it on start.
        MainActivity activity = launch(false).get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Scrolling back one from item 0 lands on 10. In the wheel stub that is floorMod(-1, 11),
        // so the activity must make its 0-to-10 wheel cyclic.
        activity.wheel.scroll(-1, 0);
        assertEquals(10, activity.wheel.getCurrentItem());
        assertEquals("10", ((TextView) activity.wheel.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void deniedCameraIsAskedForAgain() {
        MainActivity activity = launch(false).get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Denying must lead to a new request and leave the torch off.
        Start.answer(activity, false);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(torch.get("0"));
    }

    @Test
    public void allowedCameraTurnsTheLightOn() {
        MainActivity activity = launch(false).get();
        Start.answer(activity, true);
        assertTrue(torch.get("0"));
        assertTrue(view(activity, "light_on_off").isSelected());
    }

    @Test
    public void lightButtonAtZeroSwitchesASteadyTorch() throws Exception {
        MainActivity activity = start();
        tap(activity, "light_on_off");
        assertTrue(torch.get("0"));
        assertFalse(torch.get("1"));
        assertTrue(view(activity, "dengguang").isSelected());
        clearSwitches();
        // 300 ms with no switch shows that item 0 gives a steady light, not a blink.
        pass(300);
        assertSwitches();
        tap(activity, "light_on_off");
        assertFalse(torch.get("0"));
        assertFalse(view(activity, "dengguang").isSelected());
        int sdk = Build.VERSION.SDK_INT;
        // Pretends the device runs API 22, so the torch is checked through the old Camera's flash
        // mode; the finally restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            tap(activity, "light_on_off");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
            tap(activity, "light_on_off");
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void wheelBlinksAtItsIntervalUntilTheLightGoesOff() throws Exception {
        MainActivity activity = start();
        activity.wheel.scroll(8, 0);
        // Idles so the scrolling-finished callback, which the wheel stub posts even for time 0,
        // reaches the activity before the tap.
        shadowOf(getMainLooper()).idle();
        clearSwitches();
        tap(activity, "light_on_off");
        pass(500);
        // At item 8 the light blinks every 200 ms: on at 0, off at 200, on again at 400.
        assertSwitches(0, 200, 400);
        tap(activity, "light_on_off");
        clearSwitches();
        // After the light is switched off, 450 ms pass with no switch and the torch stays off.
        pass(450);
        assertSwitches();
        assertFalse(torch.get("0"));
    }

    @Test
    public void wheelAtTenPlaysSos() throws Exception {
        MainActivity activity = start();
        activity.wheel.scroll(10, 0);
        clearSwitches();
        tap(activity, "light_on_off");
        pass(2450);
        // Item 10 gives three 300 ms flashes with 300 ms gaps, ending at 1500, and then the next
        // flash starts 800 ms later at 2300.
        assertSwitches(0, 300, 600, 900, 1200, 1500, 2300);
        tap(activity, "light_on_off");
    }

    @Test
    public void morseButtonsPlayStopAndSwitch() throws Exception {
        MainActivity activity = start();
        clearSwitches();
        tap(activity, "morseBye");
        pass(1550);
        // Bye lights for 800 ms, goes dark for 300 and lights again for 300, ending at 1400.
        assertSwitches(0, 800, 1100, 1400);
        // A second tap on the playing button stops it and deselects both it and the light button;
        // no switch follows in the next 400 ms.
        tap(activity, "morseBye");
        assertFalse(view(activity, "morseBye").isSelected());
        assertFalse(view(activity, "light_on_off").isSelected());
        clearSwitches();
        pass(400);
        assertSwitches();
        tap(activity, "morseOk");
        pass(100);
        assertTrue(torch.get("0"));
        // Another Morse button takes over from the one playing: Ok is deselected while Good keeps
        // the torch working.
        tap(activity, "morseGood");
        assertFalse(view(activity, "morseOk").isSelected());
        assertTrue(view(activity, "morseGood").isSelected());
        pass(100);
        assertTrue(torch.get("0"));
        tap(activity, "morseGood");
    }

    @Test
    public void screenButtonsSwapTheirColoursUntilStoppedOrClosed() {
        MainActivity activity = start();
        View screen = view(activity, "screen_layout");
        assertEquals(View.GONE, screen.getVisibility());
        // Speed 4 sets a 300 ms swap delay, so each 300 ms of idling moves the screen on by one
        // colour.
        tap(activity, "speed_4");
        tap(activity, "screen_2");
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals(0xFFF6FF00, colour(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0xFFFF3500, colour(activity));
        tap(activity, "screen_3");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0xFFF700FF, colour(activity));
        assertFalse(view(activity, "screen_2").isSelected());
        // A second tap on the selected screen button stops the swap; after 900 ms, three delays,
        // the colour has not moved.
        tap(activity, "screen_3");
        assertFalse(view(activity, "screen_3").isSelected());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0xFFF700FF, colour(activity));
        tap(activity, "screen_1");
        // Switching the screen off hides it and clears both the screen and the speed selections.
        tap(activity, "screen_on_off");
        assertEquals(View.GONE, screen.getVisibility());
        assertFalse(view(activity, "screen_1").isSelected());
        assertFalse(view(activity, "speed_4").isSelected());
    }

    @Test
    public void speedButtonsSetTheSwapDelay() {
        MainActivity activity = start();
        // Delays in ms for speed_1 to speed_4; each tap must leave only its own button selected.
        int[] delays = {900, 700, 500, 300};
        for (int i = 0; i < 4; i++) {
            tap(activity, "speed_" + (i + 1));
            assertEquals(delays[i], activity.every_move_time);
            for (int j = 0; j < 4; j++)
                assertEquals(i == j, view(activity, "speed_" + (j + 1)).isSelected());
        }
    }

    @Test
    public void compassTurnsAgainstTheHeadingWhileShown() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        Start.turn(activity, 90.4f);
        // A heading of 90.4 turns the image to -90: the opposite of the heading, in whole degrees.
        assertEquals(-90f, Start.compass(activity), 0f);
        // While paused, sensor events must not move the image; after resume they must again.
        controller.pause();
        Start.turn(activity, 10f);
        assertEquals(-90f, Start.compass(activity), 0f);
        controller.resume();
        Start.turn(activity, 10f);
        assertEquals(-10f, Start.compass(activity), 0f);
    }

    @Test
    public void firstBackShowsTheToast() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lightOffShowsTheInterstitialButNotWhileCooling() throws Exception {
        new AdManager().showInterstitial();
        AdCooldown cooldown = AdCooldown.getInstance();
        // Clears both cooldown flags so that the first light-off is allowed to show the ad.
        cooldown.cooling = cooldown.cooldownActive = false;
        MainActivity activity = start();
        MoPubInterstitial ad = AdManager.getInstance().interstitial;
        // The stub marks the ad ready in a posted task, which the idle in start has already run.
        assertTrue(ad.isReady());
        tap(activity, "light_on_off");
        // A plain click with no idle turns the light off, so readiness is checked before the
        // stub's posted dismissal runs.
        view(activity, "light_on_off").performClick();
        assertFalse(ad.isReady());
        // Polls for up to 1 s, 10 ms at a time, for the cooldown to begin.
        for (int i = 0; i < 100 && !cooldown.isCooling(); i++) pass(10);
        assertTrue(cooldown.isCooling());
        assertTrue(ad.isReady());
        tap(activity, "light_on_off");
        // While the cooldown runs, switching off must leave the loaded ad unshown.
        view(activity, "light_on_off").performClick();
        assertTrue(ad.isReady());
    }

    @Test
    public void closingSwitchesTheTorchOffAndStopsMorseAndTheScreen() throws Exception {
        ActivityController<MainActivity> controller = launch(true);
        // Starts the Ok Morse playback and screen swapping, so shutdown has both to stop.
        tap(controller.get(), "morseOk");
        tap(controller.get(), "screen_1");
        pass(100);
        assertTrue(torch.get("0"));
        // Destroying must switch the torch off at once; afterwards the colour must hold for 1 s
        // and no switch may appear over 1.7 s.
        controller.pause().stop().destroy();
        assertFalse(torch.get("0"));
        int shown = colour(controller.get());
        clearSwitches();
        pass(1000);
        assertEquals(shown, colour(controller.get()));
        pass(700);
        assertSwitches();
    }
}
