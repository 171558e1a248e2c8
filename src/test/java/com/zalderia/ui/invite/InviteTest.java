/*
 * Drives the app through the Device host against the TestServer's server. Each test starts the
 * server, signs phones up through the card use cases, then either boots the app and reads its
 * screens or reads the stored preferences directly. signUp is the shared path: it signs in,
 * optionally delivers an install-referrer broadcast, creates the card and returns its id. Later
 * referrers name that id as "inviter" plus the id.
 */
package com.zalderia.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Invite friends: the referral figures from the server and the share link with the inviter code (job C20). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * One device per test instance; signUp and the test share it, so a referrer broadcast and the
     * later boot reach the same app.
     */
    private final Device device = new Device();
    private StubServer server;

    @After
    public void stopServer() {
        // Null when a test failed before starting the server, hence the check.
        if (server != null) server.stop();
    }

    /** Signs the phone up with a card; an install referrer, when given, arrives first. Returns the card id. */
    private long signUp(String phone, String referrer) throws Exception {
        TestServer.signIn(server, phone);
        if (referrer != null) {
            // The referrer travels as the broadcast's extra, e.g. "inviter5" for the card with id
            // 5. It must arrive before load creates the card.
            device.run("referrer " + referrer);
        }
        // Putting the phone into the name and email keeps the three users' names and emails
        // distinct.
        App.getContainer().getFindOrCreateCardUC().load(new Card("Name" + phone, "Surname", phone + "@example.com", "01.01.1990"));
        return App.getContainer().getCardUseCase().getCard().getId();
    }

    @Test
    public void theInviterSeesFriendsAndTheirFriendsAndSharesTheLinkWithTheCode() throws Exception {
        server = TestServer.startForInstalledApp();
        // A chain of invitations: Boris's referrer names Anna's card id and the third phone's
        // names Boris's. So Anna has one invitee, who has one invitee of their own.
        long anna = signUp("79001234567", null);
        long boris = signUp("79001234568", "inviter" + anna);
        signUp("79001234569", "inviter" + boris);
        // Anna signs in again and her card is reloaded from the server, so the app boots as the
        // inviter whose figures are checked.
        TestServer.signIn(server, "79001234567");
        App.getContainer().getFindOrCreateCardUC().checkCard(null);
        device.boot();

        // The drawer item is found by its title, compared ignoring case.
        device.run("drawer Пригласить друзей");
        device.run("idle");
        android.app.Activity activity = device.current();
        assertEquals("1", text(activity, com.zalderia.bmstest.R.id.userParticipants));
        assertEquals("1", text(activity, com.zalderia.bmstest.R.id.friendsParticipants));
        assertEquals("1", text(activity, com.zalderia.bmstest.R.id.otherParticipants));

        activity.findViewById(com.zalderia.bmstest.R.id.inviteButton).performClick();
        // performClick is called directly, not through device.run, so the chooser is still in the
        // started-activity queue for this read instead of being taken by the device's settle step.
        // Its EXTRA_INTENT holds the ACTION_SEND with the text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String share = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Passing share as the message prints the whole text on failure. The link must end with
        // the app's store id and Anna's card id as inviter.
        assertTrue(share, share.endsWith("details?id=com.zalderia.bmstest&inviter=" + anna));

        shadowOf(activity).clickMenuItem(android.R.id.home); // the toolbar's menu icon opens the drawer
        device.run("idle");
        assertTrue(((android.support.v4.widget.DrawerLayout) activity.findViewById(com.zalderia.bmstest.R.id.root)).isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void anInstallReferrerIsKeptOnlyAsInviterWithAnIdAndSentOnce() throws Exception {
        server = TestServer.startForInstalledApp();
        PreferencesHelper preferences = App.getContainer().getPreferences();
        // None of these is "inviter" followed by a number, so each must leave the inviter
        // preference at its default 0.
        for (String ignored : new String[] {"utm_source=x", "inviterabc", "friend42"}) {
            device.run("referrer " + ignored);
            assertEquals(ignored, 0, preferences.getLong2(SettingsKeys.inviter, 0));
        }
        long anna = signUp("79001234567", null);
        signUp("79001234568", "inviter" + anna);
        // Once Boris's card is created the stored inviter is back at 0, so it is not sent again.
        assertEquals(0, preferences.getLong2(SettingsKeys.inviter, 0));
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView, and
     * NullPointerException when the id is not in the activity's layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
