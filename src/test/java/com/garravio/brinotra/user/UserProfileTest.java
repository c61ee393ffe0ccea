/*
 * Robolectric tests for the account screen, reached by tapping the avatar on the user tab after
 * UserCentre logs in. Each test calls account() first, which logs in, opens the user tab, keeps
 * that MainActivity in the static main field and asserts that the tap opened an AccountActivity.
 * Tests then open an edit screen from a row, type into its fields, press new_share and wait for
 * the screen to finish before checking stored UserData and the texts shown. The server-down test
 * stops TestHost's server and restarts it in finally, so later tests find it running.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen, opened from the user tab's avatar: edit the profile and the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Set only by account(), so that method must run before any test reads it; the log-out test
     * returns to this screen after leaving the account screen.
     */
    private static MainActivity main;

    private static AccountActivity account() throws Exception {
        UserCentre.logIn();
        main = UserCentre.userTab();
        Activity account = UserCentre.tap(main, R.id.my_avatar_layout_v2);
        // The message prints the activity actually opened, or "null" when the tap started nothing.
        assertTrue(String.valueOf(account), account instanceof AccountActivity);
        return (AccountActivity) account;
    }

    @Test
    public void editNickNameShowsOnAccountScreen() throws Exception {
        AccountActivity account = account();
        Activity nick = UserCentre.tap(account, R.id.account_nick_rel);
        assertTrue(nick instanceof ModifyNickNameActivity);
        UserCentre.type(nick, R.id.nick, "小张");
        nick.findViewById(R.id.new_share).performClick();
        // Finishing within 3000 ms is taken as the nickname save having been accepted.
        assertTrue(TestHost.waitFor(3000, nick::isFinishing));

        UserCentre.returnTo(account, nick);
        // After returning, the new nickname must be both stored and shown on the account screen.
        assertEquals("小张", UserData.getUserNick(account));
        assertTrue(UserCentre.shows(account, "小张"));
    }

    @Test
    public void modifyPasswordIsSent() throws Exception {
        Activity password = UserCentre.tap(account(), R.id.account_pass_rel);
        assertTrue(password instanceof ModifyPasswordActivity);
        UserCentre.type(password, R.id.old_pass, "abc123");
        UserCentre.type(password, R.id.new_pass, "abc456");
        password.findViewById(R.id.new_share).performClick();
        assertTrue(TestHost.waitFor(3000, password::isFinishing));
    }

    @Test
    public void modifyPasswordWithServerDownClosesProgressAndTells() throws Exception {
        Activity password = UserCentre.tap(account(), R.id.account_pass_rel);
        UserCentre.type(password, R.id.old_pass, "abc123");
        UserCentre.type(password, R.id.new_pass, "abc456");
        // Stopped after typing and before the click, so only the save request meets the dead
        // server.
        TestHost.stopServer();
        try {
            password.findViewById(R.id.new_share).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The progress dialog must appear at once and close again within 5000 ms.
            assertTrue(TestHost.waitFor(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(password.getString(R.string.checkcallback_netword_anomaly), ShadowToast.getTextOfLatestToast());
            // On failure the screen stays open instead of finishing.
            assertFalse(password.isFinishing());
        } finally {
            TestHost.restartServer();
        }
    }

    @Test
    public void logOutFromAccountScreenRebuildsUserTabLoggedOut() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.exit_login).performClick();
        // Logging out must clear the stored token before anything returns to the user tab.
        assertEquals("", UserData.getUserToken(account));

        UserCentre.returnTo(main, account);
        // Waits until the rebuilt user tab stops showing the logged-in text.
        assertTrue(TestHost.waitFor(3000, () -> !UserCentre.shows(main, "退出登录")));
        // A row that needs a login now opens the login screen, proving the tab is logged out.
        assertTrue(UserCentre.tap(main, R.id.my_movie_layout_v2) instanceof LoginActivityV2);
    }

    @Test
    public void newPhoneIsKeptOnlyOnceTheCodeIsVerified() throws Exception {
        Activity bind = UserCentre.tap(account(), R.id.account_phone_rel);
        UserCentre.type(bind, R.id.new_phone, "13900139000");
        Activity key = UserCentre.tap(bind, R.id.new_share);
        assertTrue(String.valueOf(key), key instanceof ModifyBindPhoneKeyActivity);
        key.findViewById(R.id.new_back).performClick(); // leaves without a code
        UserCentre.returnTo(bind, key);
        // Backing out of the code screen keeps the old phone, UserCentre.PHONE.
        assertEquals(UserCentre.PHONE, UserData.getUserPhone(bind));

        // The code screen is opened a second time from the same bind screen.
        key = UserCentre.tap(bind, R.id.new_share);
        UserCentre.type(key, R.id.key, "123456");
        key.findViewById(R.id.new_share).performClick();
        assertTrue(TestHost.waitFor(3000, key::isFinishing));
        UserCentre.returnTo(bind, key);
        // Only a confirmed code stores the new number.
        assertEquals("13900139000", UserData.getUserPhone(bind));
    }
}
