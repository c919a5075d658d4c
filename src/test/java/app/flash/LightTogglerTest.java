/*
 * Checks LightToggler against the recorded switches of the back torch. Blank text plays nothing
 * and leaves lit a torch that the light button has on. A toggler that has been finished stays off
 * even when it is asked to play again.
 */
package app.flash;

import static com.melneza.light.MainActivityTest.assertSwitches;
import static com.melneza.light.MainActivityTest.clearSwitches;
import static com.melneza.light.Start.pass;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melneza.light.MainActivity;
import com.melneza.light.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightTogglerTest {

    @Test
    public void emptyTextPlaysNothingAndFinishStopsForGood() throws Exception {
        MainActivity activity = Start.launch(true).get();
        clearSwitches();
        LightToggler empty = new LightToggler(activity);
        empty.requestToggle("  ", activity);
        pass(50);
        assertSwitches();
        // With the light button marked on, finishing a toggler that never played must leave the
        // torch lit.
        activity.light_on_off.setSelected(true);
        empty.finishToggle();
        assertTrue(Start.torch.get("0"));
        activity.turnOffLight();
        LightToggler toggler = new LightToggler(activity);
        clearSwitches();
        toggler.requestToggle("...", activity);
        pass(100);
        assertTrue(Start.torch.get("0"));
        toggler.finishToggle();
        assertFalse(Start.torch.get("0"));
        toggler.requestToggle("...", activity);
        pass(700);
        // Only the on at 0 and the off near 100 from the first play are recorded, so the request
        // made after finishToggle adds no switch.
        assertSwitches(0, 100);
    }
}
