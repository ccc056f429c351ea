package cn.cmgame.billing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInterfaceTest {

    @Test
    public void sdkRefusesWithoutConfigAndTheAppIsAnsweredUnpaid() {
        Activity act = Robolectric.setupActivity(Activity.class);
        try {
            BillingSdk.initializeApp(act);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Cannot find billing information!", e.getMessage());
        }
        GameInterface.initializeApp(act);
        assertFalse(GameInterface.getActivateFlag("000"));
        assertFalse(act.isFinishing());
    }
}
