package com.zalderia.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zalderia.TestServer;
import com.zalderia.helpers.SocialLoginHelper;
import com.zalderia.host.Device;
import com.zalderia.staff.models.SocialInfo;
import com.zalderia.staff.models.SocialNetwork;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.activities.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Signing up with VK or Facebook: the sign-in services' pages can't be had here, their answers are handed to the app (job C5). */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest {

    private final Device device = new Device();
    private StubServer server;

    @Before
    public void openTheStartScreen() throws Exception {
        server = TestServer.startForInstalledApp();
        device.boot();
        device.run("tap startBonus");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aVkProfileHandedBackFillsTheCreateCardScreen() throws Exception {
        device.run("tap vkLogo");
        assertEquals("VKServiceActivity", device.current().getClass().getSimpleName());

        SocialInfo profile = new SocialInfo();
        profile.setName("Ivan");
        profile.setSurname("Petrov");
        profile.setEmail("ivan@example.com");
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED)) {
            if (activity instanceof OAuthActivity) {
                ReflectionHelpers.<SocialLoginHelper.SocialLoginListener>getField(activity, "socialCallback").onSuccess(SocialNetwork.VK, profile);
            }
        }
        device.run("back");

        String screen = device.screen();
        assertTrue(screen, screen.startsWith("== AuthActivity") && screen.contains("[authCreateCardNameText] Ivan <field>"));
    }

    @Test
    public void aCancelledVkOrFacebookLoginLeavesTheStartScreen() throws Exception {
        for (String logo : new String[]{"vkLogo", "fbLogo"}) {
            device.run("tap " + logo);
            assertFalse(device.screen(), device.screen().startsWith("== AuthActivity"));
            device.run("back");
            String screen = device.screen();
            assertTrue(screen, screen.startsWith("== AuthActivity") && screen.contains("[" + logo + "]"));
        }
    }
}
