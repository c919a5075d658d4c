/*
 * Checks which cameras TorchController picks for the torch. Launch adds a back camera with a flash
 * (0) and a front one without (1); this test adds a front camera with a flash, a back one without,
 * and one with default characteristics. Tapping the light must light only camera 0, and the list
 * loaded from the cameras must hold only "0".
 */
package app.flash;

import static com.melneza.light.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.melneza.light.MainActivity;
import com.melneza.light.Start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorchControllerTest {

    @Test
    public void onlyBackCamerasWithAFlashAreUsed() {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        Start.addCamera(cameras, "2", CameraCharacteristics.LENS_FACING_FRONT, true);
        Start.addCamera(cameras, "3", CameraCharacteristics.LENS_FACING_BACK, false);
        // Camera 4 has neither facing nor flash set, so the pick must cope with characteristics
        // that lack both keys.
        shadowOf(cameras).addCamera("4", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity activity = Start.launch(true).get();
        tap(activity, "light_on_off");
        // Camera 4 is absent because only Start.addCamera seeds ids into the map, and its torch
        // never changed.
        assertEquals("{0=true, 1=false, 2=false, 3=false}", Start.torch.toString());
        TorchController controller = TorchController.getInstance();
        controller.setActivity(activity);
        // Emptying the list first means the assertion checks what loadTorchCameraIds builds on its
        // own.
        controller.torchCameraIds = null;
        controller.loadTorchCameraIds();
        assertEquals(Arrays.asList("0"), controller.torchCameraIds);
    }
}
