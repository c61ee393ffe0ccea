/*
 * Runs the account flows from the user tab in Robolectric. UserCentre taps rows, types into fields
 * and passes results back between screens, and ParkSteps.requests reads what was sent. Most tests
 * start logged out from UserCentre.userTab() and reach LoginActivityV2 through a row that needs
 * login, then move screen by screen, checking each screen's type. Password screens must send a dp
 * field without the typed password. A screen finishing shows that its step succeeded; results are
 * then handed back through returnTo, and the tab is checked for the token and the logged-in text.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.park.ParkSteps;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Account jobs from the user tab: register, log in by password or code, reset the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    /** Logged out, a protected row of the user tab opens the login screen. */
    private static LoginActivityV2 loginFromUserTab(MainActivity main) throws Exception {
        // my_follow_layout needs login, so tapping it while logged out must open the login screen;
        // the message prints whatever opened instead.
        Activity login = UserCentre.tap(main, R.id.my_follow_layout);
        assertTrue(String.valueOf(login), login instanceof LoginActivityV2);
        return (LoginActivityV2) login;
    }

    private static void assertLoggedInOnUserTab(MainActivity main, String token) throws Exception {
        assertEquals(token, UserData.getUserToken(main));
        // The tab refreshes only after results come back, so the logout text and the user's name
        // are polled for up to three seconds.
        assertTrue(TestHost.waitFor(3000, () -> UserCentre.shows(main, "退出登录") && UserCentre.shows(main, "张三")));
    }

    @Test
    public void registerNewAccountLandsOnUserTabLoggedIn() throws Exception {
        MainActivity main = UserCentre.userTab();
        LoginActivityV2 login = loginFromUserTab(main);

        Activity phone = UserCentre.tap(login, R.id.register);
        assertTrue(phone instanceof RegisterPhoneActivityV2);
        UserCentre.type(phone, R.id.phone, "13900139000");
        UserCentre.type(phone, R.id.code, "123456");
        Activity password = UserCentre.tap(phone, R.id.next);
        assertTrue(String.valueOf(password), password instanceof RegisterActivityV2);
        UserCentre.type(password, R.id.pass, "abc123");
        password.findViewById(R.id.submit).performClick();
        // Finishing is the success signal, and it is awaited because registration completes on a
        // network reply.
        assertTrue(TestHost.waitFor(3000, password::isFinishing));
        String sent = ParkSteps.requests("USER_REGISTER_V3").get(0);
        // The request must carry dp= and must not contain the plain password anywhere.
        assertTrue(sent, sent.contains("dp=") && !sent.contains("abc123"));

        // The inner returnTo's result feeds the outer one, so the screens are unwound in reverse
        // order of opening before the tab is updated.
        UserCentre.returnTo(login, UserCentre.returnTo(phone, password));
        UserCentre.returnTo(main, login);
        // The new account's token differs from UserCentre.TOKEN, showing the tab took the
        // registration's login and not a stored one.
        assertLoggedInOnUserTab(main, "t2_new_10002");
        assertEquals("13900139000", UserData.getUserAccount(main));
    }

    @Test
    public void logInByPasswordLandsOnUserTab() throws Exception {
        MainActivity main = UserCentre.userTab();
        LoginActivityV2 login = loginFromUserTab(main);
        UserCentre.type(login, R.id.name, UserCentre.PHONE);
        UserCentre.type(login, R.id.pass, "abc123");
        login.findViewById(R.id.login).performClick();
        assertTrue(TestHost.waitFor(3000, login::isFinishing));
        String sent = ParkSteps.requests("USER_LOGIN_V3").get(0);
        assertTrue(sent, sent.contains("dp=") && !sent.contains("abc123"));
        // The user info file must appear under the app's files directory; the final check ensures
        // no copy goes to external storage.
        File own = new File(main.getFilesDir(), "beacons/userinfo.txt");
        assertTrue(TestHost.waitFor(3000, own::isFile));
        // Read as UTF-8, the file must hold a token= entry with the logged-in token.
        assertTrue(new String(Files.readAllBytes(own.toPath()), "UTF-8").contains("token=" + UserCentre.TOKEN));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "beacons/userinfo.txt").exists());

        UserCentre.returnTo(main, login);
        assertLoggedInOnUserTab(main, UserCentre.TOKEN);
    }

    @Test
    public void logInByCodeLandsOnUserTab() throws Exception {
        MainActivity main = UserCentre.userTab();
        LoginActivityV2 login = loginFromUserTab(main);
        Activity code = UserCentre.tap(login, R.id.code_login);
        assertTrue(code instanceof CodeLoginActivity);
        UserCentre.type(code, R.id.phone, UserCentre.PHONE);
        // The code is requested first and given a second to finish before the code is typed and
        // login is pressed.
        code.findViewById(R.id.get_code).performClick();
        TestHost.idle(1000);
        UserCentre.type(code, R.id.code, "123456");
        code.findViewById(R.id.login).performClick();
        assertTrue(TestHost.waitFor(3000, code::isFinishing));

        UserCentre.returnTo(main, UserCentre.returnTo(login, code));
        assertLoggedInOnUserTab(main, UserCentre.TOKEN);
    }

    @Test
    public void resetPasswordReturnsToUserTab() throws Exception {
        MainActivity main = UserCentre.userTab();
        LoginActivityV2 login = loginFromUserTab(main);
        Activity phone = UserCentre.tap(login, R.id.find);
        assertTrue(phone instanceof FindPwdPhoneActivity);
        UserCentre.type(phone, R.id.phone, UserCentre.PHONE);
        Activity key = UserCentre.tap(phone, R.id.new_share);
        assertTrue(String.valueOf(key), key instanceof FindPwdKeyActivity);
        UserCentre.type(key, R.id.key, "123456");
        Activity reset = UserCentre.tap(key, R.id.new_share);
        assertTrue(String.valueOf(reset), reset instanceof FindPwdActivity);
        UserCentre.type(reset, R.id.pass, "newpass1");
        reset.findViewById(R.id.new_share).performClick();
        assertTrue(TestHost.waitFor(3000, reset::isFinishing));
        String sent = ParkSteps.requests("RESET_PASSWORD_V3").get(0);
        assertTrue(sent, sent.contains("dp=") && !sent.contains("newpass1"));

        UserCentre.returnTo(login, UserCentre.returnTo(phone, UserCentre.returnTo(key, reset)));
        // The reset result travels back up the chain and finishes the login screen as well.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyPhoneOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivityV2 login = loginFromUserTab(UserCentre.userTab());
        // The latest dialog is saved before any click; if it is still the latest at the end,
        // validation opened no wait dialog and so sent no request.
        Object dialog = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login).performClick();
        // An empty name is rejected first, as an error on the name field; the password check only
        // comes after a name is typed.
        assertEquals(login.getString(R.string.checkparams_name_not_null),
                String.valueOf(((EditText) login.findViewById(R.id.name)).getError()));

        UserCentre.type(login, R.id.name, UserCentre.PHONE);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.checkparams_password_not_null),
                String.valueOf(((EditText) login.findViewById(R.id.pass)).getError()));
        TestHost.idle(500);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The screen must stay open with no token stored, which UserData reports as an empty
        // string.
        assertTrue(!login.isFinishing() && UserData.getUserToken(login).isEmpty());
    }

    @Test
    public void wrongCodeStopsRegistration() throws Exception {
        Activity phone = UserCentre.tap(loginFromUserTab(UserCentre.userTab()), R.id.register);
        UserCentre.type(phone, R.id.phone, "13900139000");
        UserCentre.type(phone, R.id.code, "000000");
        // tap returns null when no screen opens, so a wrong code must keep the user on the phone
        // screen and show a toast.
        assertNull(UserCentre.tap(phone, R.id.next));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(UserData.getUserToken(phone).isEmpty());
    }

    @Test
    public void logoutClearsTokenAndRowsAskForLoginAgain() throws Exception {
        // logIn stores a logged-in user before the tab opens, so the logout row is shown.
        UserCentre.logIn();
        MainActivity main = UserCentre.userTab();
        assertTrue(UserCentre.shows(main, "退出登录"));
        main.findViewById(R.id.exit_login).performClick();
        TestHost.idle(500);

        // Logout leaves an empty token rather than null, and rows that need login must send the
        // user to the login screen again.
        assertEquals("", UserData.getUserToken(main));
        assertTrue(!UserCentre.shows(main, "退出登录"));
        loginFromUserTab(main);
        assertTrue(UserCentre.tap(main, R.id.my_grouppurchase_layout_v2) instanceof LoginActivityV2);
    }

    @Test
    public void pageThatNeedsLoginOpensLoginFirst() throws Exception {
        MainActivity main = UserCentre.userTab();
        // Drains intents started by earlier screens, so the next check sees only what the red
        // packet dispatch starts.
        while (TestHost.nextStarted() != null) {
            // earlier screens
        }
        // Red packets need login, so the dispatch must start the login screen and nothing after
        // it.
        new StartActivityUtil(main).startActivity(new JSONObject().put("type", HomeWidgetUtil.RED_PACKET), null);
        assertTrue(UserCentre.next() instanceof LoginActivityV2);
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void codeCheckLostOnTheNetworkClosesItsDialogAndSaysSo() throws Exception {
        // fresh and serve prepare a clean app and a running server without the tab; the key screen
        // is then opened directly with the phone extra.
        UserCentre.fresh();
        TestHost.serve();
        Activity key = TestHost.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                RegisterKeyActivityV2.class).putExtra("phone", "13900139000"));
        UserCentre.type(key, R.id.key, "123456");
        // Stopping the server before the click makes the code check fail; finally restarts it even
        // if the click throws.
        TestHost.stopServer();
        try {
            key.findViewById(R.id.next).performClick();
            TestHost.idle(1500);
        } finally {
            TestHost.restartServer();
        }
        // The wait dialog must be closed and the network failure reported by a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
