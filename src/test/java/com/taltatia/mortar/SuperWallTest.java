package com.taltatia.mortar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.superwall.sdk.Superwall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperWallTest {

    @Test
    public void initializeConfiguresSuperwallOnTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(SuperWall.SetActivity(null));
        assertTrue(SuperWall.SetActivity(activity));
        assertTrue(SuperWall.Initialize("pk_test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Superwall.Companion.getInstance().getSubscriptionStatus().getValue() != null);
    }
}
