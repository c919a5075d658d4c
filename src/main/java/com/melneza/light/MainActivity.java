/*
 * Runs a flashlight screen with a power button, a 0–10 wheel, four Morse word buttons,
 * colour-flashing screen modes and a compass image turned by the orientation sensor. The wheel
 * value picks the torch mode: 0 is a steady torch, 1–9 blink through the TorchController
 * singleton, and 10 sends SOS through a LightToggler. On API 23 and up the torch is switched
 * through CameraManager for the back-facing, flash-capable ids gathered by initIds; older devices
 * go through legacy Camera parameters. Each new mode first finishes the running LightToggler and
 * stops TorchController blinking so only one source drives the torch. onCreate runs initIds and
 * initView before setListener, because the listeners read wheel, light_on_off and idList.
 */
package com.melneza.light;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.compass.free.flashlight.torch.R;

import app.flash.LightToggler;
import app.flash.torch.MorseEncoder;
import app.flash.TorchController;
import app.flash.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements SensorEventListener, EasyPermissions.PermissionCallbacks {
    public ImageView light_on_off;
    public Camera camera;
    /**
     * turnOnLight2 and turnOffLight2 set this value, and LightToggler.finishToggle clears it.
     */
    public boolean isLighOn = false;
    private CameraManager mCameraManager;
    /**
     * Wheel item from 0 to 10, stored by onScrollingFinished and reset to 0 by flashByString.
     */
    public int value = 0;
    public AbstractWheel wheel;
    private SensorManager mSensorManager;
    private FrameLayout main_content;
    private ImageView compass_image;
    private float currentDegree = 0f;
    /**
     * Each row is the pair of colours mRefresh alternates between, and color_index picks the row.
     */
    public final String[][] colorArr = {
            {"#f700ff", "#00e9ff"},
            {"#f6ff00", "#ff3500"},
            {"#f700ff", "#ffffff"},
            {"#f6ff00", "#ffffff"},
    };
    /**
     * Colour-loop tick delays in ms, picked by the four speed buttons; the loop starts at 900 ms.
     */
    public final Integer[] speedArr = {900, 700, 500, 300};
    public int every_move_time = speedArr[0];
    public int color_index = 0;
    private ImageView screen_turn;
    public View lastScreenBtn;
    public View lastSpeedBtn;
    /**
     * Chooses which colour of the current pair the next tick shows; each tick flips it.
     */
    public boolean on_zuo = true;
    private View screen_layout;
    public boolean stopScren = false;
    public boolean isScrennIng = false;
    private Handler mHandler = new Handler();
    /**
     * Self-reposting loop that swaps between the two colours of colorArr[color_index] every
     * every_move_time ms. Setting stopScren does not cancel a pending post. The loop ends at its
     * next tick, which also drops isScrennIng back to false, unless a screen button has cleared
     * stopScren again by then.
     */
    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            if (!stopScren) {
                if (on_zuo) {
                    screen_layout.setBackgroundColor(Color.parseColor(colorArr[color_index][0]));
                    on_zuo = false;
                } else {
                    on_zuo = true;
                    screen_layout.setBackgroundColor(Color.parseColor(colorArr[color_index][1]));
                }
                isScrennIng = true;
                // Each tick records the tapped button so screen_turn and the next screen tap can
                // deselect it.
                lastScreenBtn = curScreenBtn;
                mHandler.postDelayed(mRefresh, every_move_time);
            } else {
                isScrennIng = false;
            }
        }
    };
    /**
     * The screen button tapped most recently, set by screenBuissin and copied to lastScreenBtn on
     * each tick.
     */
    public View curScreenBtn;
    /**
     * Stays null below API 23, where the torch methods never read it; on API 23 and up initIds
     * fills it once.
     */
    private ArrayList<String> idList;
    private ImageView dengguangImg;

    private LightToggler morseFlash;
    /**
     * View id of the selected Morse button, or -1 when none is selected.
     */
    public int selBtn = -1;

    /**
     * Set before a reset of the wheel from code so the resulting onScrollingFinished does not call
     * flash(), which would finish the Morse word that was just started.
     */
    public boolean autoScroll = false;

    public int CHECK_CAMERA = 101;
    /**
     * Time of the last back press that showed the exit toast; its start value of 0 makes the first
     * press always show the toast.
     */
    public long exitTime;

    /**
     * Repeats the word 50 times ("OK" becomes 100 letters), encodes it as Morse and hands it to a
     * new LightToggler, after finishing any previous one.
     */
    private void flashByString(String word) {
        if (morseFlash != null) morseFlash.finishToggle();
        // Puts the wheel and value back to 0 so the wheel does not show a blink speed while Morse
        // plays.
        wheel.setCurrentItem(value = 0);
        wheel.scroll(0, 0);
        autoScroll = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 50; i++)
            sb.append(word);
        String morse = MorseEncoder.encode(sb.toString());
        morseFlash = new LightToggler(this);
        morseFlash.requestToggle(morse, this);
    }

    private void flash() {
        // A wheel mode replaces any Morse word, so the Morse button selection is cleared first.
        if (morseFlash != null) morseFlash.finishToggle();
        if (selBtn != -1)
            findViewById(selBtn).setSelected(false);
        selBtn = -1;
        // Example: value 5 goes to the else branch, where TorchController is set up with 5 and
        // starts blinking. Value 10 starts SOS only if the power button is selected; with it
        // unselected, blinking just stops.
        if (value == 0 || value == 10) {
            if (value == 10) {
                TorchController.getInstance().stopBlinking();
                if (light_on_off.isSelected()) {
                    flashSOS();
                }
            } else if (value == 0) {
                TorchController.getInstance().stopBlinking();
                if (light_on_off.isSelected()) {
                    turnOnLight();
                } else {
                    turnOffLight();
                }
            }
        } else {
            TorchController tc = TorchController.getInstance();
            tc.init(this, this, value);
            tc.startBlinking();
        }
    }

    /**
     * Sends 50 copies of "SOS" (150 letters) to a new LightToggler, after finishing the previous
     * one.
     */
    private void flashSOS() {
        if (morseFlash != null) morseFlash.finishToggle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            sb.append("SOS");
        }
        String morse = MorseEncoder.encode(sb.toString());
        morseFlash = new LightToggler(this);
        morseFlash.requestToggle(morse, this);
    }


    private void initIds() {
        // Runs once, on API 23 and up only. If the camera query throws partway, idList keeps only
        // the ids added so far, and torch calls then loop over that shorter list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null == idList) {
            idList = new ArrayList<>();
            try {
                mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                for (String id : mCameraManager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(id);
                    Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    // Both characteristics can come back null, so they are checked before
                    // unboxing.
                    if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        idList.add(id);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    private void initView() {
        compass_image = findViewById(R.id.compressImg);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        dengguangImg = findViewById(R.id.dengguang);
        light_on_off = findViewById(R.id.light_on_off);
        main_content = findViewById(R.id.main_content);
        // Eleven items, 0 through 10; setCyclic below makes scrolling past 10 wrap to 0.
        AbstractWheelTextAdapter adapter = new NumericWheelAdapter(this, 0, 10, "%01d");
        adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        adapter.setItemTextResource(R.id.text);
        wheel = findViewById(R.id.wheelview);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.setCyclic(true);
    }

    /**
     * Asks only when the permission is missing. The answer reaches onRequestPermissionsResult,
     * which hands it to EasyPermissions, and that calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void requestCameraPermission() {
        try {
            // Ask for camera access if it is not granted yet
            String[] perms = {Manifest.permission.CAMERA};
            if (!EasyPermissions.hasPermissions(this, perms)) {
                EasyPermissions.requestPermissions(this, "Permission required",
                        CHECK_CAMERA, perms);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Toggles a Morse word: tapping another word first deselects the old button and turns the
     * torch off, and tapping the selected word again turns it off.
     */
    private void morseBtnClick(View v, String word) {
        TorchController.getInstance().stopBlinking();
        if (morseFlash != null) morseFlash.finishToggle();
        if (selBtn != -1 && selBtn != v.getId()) {
            findViewById(selBtn).setSelected(false);
            turnOffLight();
        }
        // selBtn is set before the branch so that turnOffLight and selUiUpdate2 below update this
        // button as well.
        selBtn = v.getId();
        if (v.isSelected()) {
            v.setSelected(false);
            turnOffLight();
        } else {
            // Marks the power button selected before the wheel reset in flashByString, so
            // onScrollingFinished reaches its autoScroll check instead of returning early.
            selUiUpdate2(true);
            flashByString(word);
            v.setSelected(true);
        }
    }

    //初始化
    private void screenAndMorseInit() {
        // The off button hides the colour overlay, clears both button selections and sets
        // stopScren, so the loop ends at its next tick.
        screen_layout = findViewById(R.id.screen_layout);
        screen_turn = findViewById(R.id.screen_on_off);
        screen_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen_layout.setVisibility(View.GONE);
                if (lastSpeedBtn != null) lastSpeedBtn.setSelected(false);
                if (lastScreenBtn != null) lastScreenBtn.setSelected(false);
                lastScreenBtn = null;
                lastSpeedBtn = null;
                stopScren = true;
            }
        });

        final ArrayList<ImageView> screenList = new ArrayList<>();
        screenList.add(findViewById(R.id.screen_1));
        screenList.add(findViewById(R.id.screen_2));
        screenList.add(findViewById(R.id.screen_3));
        screenList.add(findViewById(R.id.screen_4));
        View.OnClickListener screenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenBuissin(v);
            }
        };
        for (int i = 0; i < screenList.size(); i++) {
            screenList.get(i).setOnClickListener(screenListener);
        }

        final ArrayList<ImageView> speedList = new ArrayList<>();
        speedList.add(findViewById(R.id.speed_1));
        speedList.add(findViewById(R.id.speed_2));
        speedList.add(findViewById(R.id.speed_3));
        speedList.add(findViewById(R.id.speed_4));
        View.OnClickListener speedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morseSpeedBuissin(v);
            }
        };
        for (int i = 0; i < speedList.size(); i++) {
            speedList.get(i).setOnClickListener(speedListener);
        }

        final ArrayList<ImageView> morseList = new ArrayList<>();
        morseList.add(findViewById(R.id.morseBye));
        morseList.add(findViewById(R.id.morseGood));
        morseList.add(findViewById(R.id.morseMiss));
        morseList.add(findViewById(R.id.morseOk));
        View.OnClickListener morseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morseBtnBuissin(v);
            }
        };
        for (int i = 0; i < morseList.size(); i++) {
            morseList.get(i).setOnClickListener(morseListener);
        }
    }

    /**
     * Maps the tapped screen button to a colour row, then stops the loop if that button was
     * already selected, or starts the loop or switches its colours if it was not.
     */
    private void screenBuissin(View v) {
        screen_layout.setVisibility(View.VISIBLE);
        curScreenBtn = v;
        int id = v.getId();
        switch (id) {
            case R.id.screen_1:
                color_index = 0;
                break;
            case R.id.screen_2:
                color_index = 1;
                break;
            case R.id.screen_3:
                color_index = 2;
                break;
            case R.id.screen_4:
                color_index = 3;
                break;
        }
        if (v.isSelected()) {
            if (lastScreenBtn != null) lastScreenBtn.setSelected(false);
            v.setSelected(false);
            // stopScren is set only while a loop is running, because otherwise no tick is pending
            // to read it.
            if (isScrennIng) {
                stopScren = true;
            }
        } else {
            if (lastScreenBtn != null) lastScreenBtn.setSelected(false);
            v.setSelected(true);
            // Only post when no loop is running. If a loop is already running, even one stopped but
            // not yet ended, it goes on with the new color_index at its next tick and no second
            // runnable is queued.
            stopScren = false;
            if (isScrennIng == false) {
                mHandler.post(mRefresh);
            }
        }
    }

    public void morseBtnBuissin(View v) {
        switch (v.getId()) {
            case R.id.morseBye:
                morseBtnClick(v, "BYE");
                break;
            case R.id.morseGood:
                morseBtnClick(v, "GOOD");
                break;
            case R.id.morseMiss:
                morseBtnClick(v, "MISS");
                break;
            case R.id.morseOk:
                morseBtnClick(v, "OK");
                break;
        }
    }

    /**
     * Sets the colour-loop delay, which takes effect at the next postDelayed. Example: speed_3
     * gives 500 ms per colour, so one two-colour cycle takes 1000 ms.
     */
    public void morseSpeedBuissin(View v) {
        switch (v.getId()) {
            case R.id.speed_1:
                every_move_time = speedArr[0];
                break;
            case R.id.speed_2:
                every_move_time = speedArr[1];
                break;
            case R.id.speed_3:
                every_move_time = speedArr[2];
                break;
            case R.id.speed_4:
                every_move_time = speedArr[3];
                break;
        }
        // Tapping the same speed button again keeps it selected instead of toggling it off.
        if (lastSpeedBtn != null && lastSpeedBtn != v) lastSpeedBtn.setSelected(false);
        v.setSelected(true);
        lastSpeedBtn = v;
    }


    /**
     * Sets the same selected state on the power button, the glow image and the selected Morse
     * button, if there is one.
     */
    private void selUiUpdate(boolean selected) {
        light_on_off.setSelected(selected);
        dengguangImg.setSelected(selected);
        if (selBtn != -1)
            findViewById(selBtn).setSelected(selected);
    }

    private void selUiUpdate2(boolean selected) {
        light_on_off.setSelected(selected);
        dengguangImg.setSelected(selected);
        if (selBtn != -1)
            findViewById(selBtn).setSelected(selected);
    }

    /**
     * The wheel listener applies a new value only while the light is on, and the power button
     * switches between off and the mode the wheel currently shows.
     */
    private void setListener() {
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                try {
                    value = wheel.getCurrentItem();
                    // With the light off the wheel only stores value; the mode is applied at the
                    // next power-on.
                    if (!light_on_off.isSelected()) return;
                    if (!autoScroll) {
                        flash();
                    }
                    autoScroll = false;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
        // Any running Morse word is finished first. Switching off turnOffLight, which also resets
        // the UI, and then shows an interstitial ad; switching on clears the Morse selection and
        // starts the wheel's mode.
        light_on_off.setOnClickListener(v -> {
            try {
                if (morseFlash != null) morseFlash.finishToggle();
                if (v.isSelected()) {
                    turnOffLight();
                    AdManager.getInstance().showInterstitial();
                } else {
                    selBtn = -1;
                    selUiUpdate2(true);
                    // Value 0 means a steady torch. For other values flash() is used, and for 10
                    // it starts SOS only because the line above has already selected the power
                    // button.
                    if (value != 0) {
                        flash();
                    } else {
                        turnOnLight();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the legacy Camera once and keeps it in camera for later calls; onDestroy releases it.
     */
    private void turn_on_off(boolean on) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters parameters = camera.getParameters();
            // This is the pre-M path: TORCH to switch on, OFF to switch off.
            String FLASH_MODE = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            parameters.setFlashMode(FLASH_MODE);
            camera.setParameters(parameters);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show
            // the toast again and restart the 2-second window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再点一次退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                // Ends the whole process after finishing the activity.
                System.exit(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The permission request comes before initIds and the first torch calls; initView and
        // screenAndMorseInit run before setListener, which uses their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestCameraPermission();
        AdManager.getInstance().initSdk(this, findViewById(R.id.adViewMoPubView));
        initIds();
        initView();
        screenAndMorseInit();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns the torch off before the camera release below, since the pre-M path uses camera.
        turnOffLight();
        // Blinking, the Morse word and the colour loop stop with the activity.
        TorchController.getInstance().stopBlinking();
        if (morseFlash != null) morseFlash.finishToggle();
        mHandler.removeCallbacks(mRefresh);
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Listens to the orientation sensor at game rate; a failure to register is printed and
            // the compass stays still.
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // values[0] is the azimuth in degrees and is rounded; e.g. 90.4 gives 90, and the
            // image turns to -90, opposite to the heading.
            float degree = Math.round(event.values[0]);
            RotateAnimation ra = new RotateAnimation(
                    currentDegree,
                    -degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            // A 210 ms turn around the image centre; fillAfter keeps the final angle, and
            // currentDegree makes the next turn start from it.
            ra.setDuration(210);
            ra.setFillAfter(true);
            // The animation is built before this check, but it is only started when the compass
            // view exists.
            if (compass_image == null) return;
            compass_image.startAnimation(ra);
            currentDegree = -degree;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭闪光灯
     */
    public void turnOffLight() {
        // The finally block deselects the UI even if switching the torch throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    for (String id : idList) {
                        mCameraManager.setTorchMode(id, false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                turn_on_off(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            selUiUpdate(false);
        }
    }

    /**
     * 关闭闪光灯（不更新按钮状态）
     */
    public void turnOffLight2() {
        // Changes no buttons. isLighOn is still set to false when the torch call fails, because
        // the inner catch swallows that error.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    for (String id : idList) {
                        mCameraManager.setTorchMode(id, false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                turn_on_off(false);
            }
            isLighOn = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * open light
     */
    public void turnOnLight() {
        // The finally block selects the UI even if switching the torch throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    for (String id : idList) {
                        mCameraManager.setTorchMode(id, true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                turn_on_off(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            selUiUpdate(true);
        }
    }

    /**
     * open light（不更新按钮状态）
     */
    public void turnOnLight2() {
        // Changes no buttons. isLighOn is still set to true when the torch call fails, because the
        // inner catch swallows that error.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    for (String id : idList) {
                        mCameraManager.setTorchMode(id, true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                turn_on_off(true);
            }
            isLighOn = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once camera access is granted, the torch switches on at once and the UI shows it as on.
        turnOnLight();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial leads straight to another request.
        requestCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
