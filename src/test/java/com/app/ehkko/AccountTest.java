/*
 * Drives the sign-in, sign-up and sign-out screens under Robolectric against the server that
 * AppTestBase starts on loopback. Each test seeds accounts through api, types into the fields,
 * calls the click handler directly and waits with waitFor, since the screens call the server
 * asynchronously. Results are read from the Snackbar text, the next started activity and the
 * stored sign-in preferences.
 */
package com.app.ehkko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.app.ehkko.support.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in, sign out. */
public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void launcherSignsInWithNameOrEmail() throws Exception {
        api("createUser", "userName", "carol", "emailId", "carol@mail.com", "password", "pw1", "deviceId", "", "firstName", "");
        Context c = RuntimeEnvironment.getApplication();
        // The launcher intent is used rather than naming LoginActivity, so the cast below also
        // checks that the app launches into the sign-in screen.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // With both fields empty the check fails before any request, so one idle() is enough
        // instead of waitFor.
        login.onSignInClick(null);
        idle();
        assertEquals("Please enter User Name OR Email.", snackbar(login));

        type(login, R.id.userNameEditText, "carol@mail.com");
        type(login, R.id.passNameEditText, "pw1");
        login.onSignInClick(null);
        // Sign-in is asynchronous; the screen closing marks that the server answered and
        // MainActivity was started.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The preferences file is the package name plus LoginInfo, the same file that signedInUser
        // in AppTestBase writes. Signing in by email still stores the user name.
        assertEquals("carol", c.getSharedPreferences("com.app.ehkkoLoginInfo", 0).getString("UserName", ""));

        // a stored sign-in signs in again by itself
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(again::isFinishing);
        // the password reaches no log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("pw1")));
    }

    // A wrong password, or no server at all
    @Test
    public void wrongPasswordOrNoServerSaysTryLater() throws Exception {
        api("createUser", "userName", "dave", "emailId", "dave@mail.com", "password", "pw1", "deviceId", "", "firstName", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameEditText, "dave");
        type(login, R.id.passNameEditText, "wrong");
        login.onSignInClick(null);
        waitFor(() -> snackbar(login).equals("Please try later."));

        // Port 1 on loopback has no listener, so the connection fails. The change lasts only for
        // this test, since the @Before method in AppTestBase resets BASE_URL.
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        type(login, R.id.passNameEditText, "pw1");
        login.onSignInClick(null);
        waitFor(() -> snackbar(login).equals("Please try later."));
        // Neither failure leaves the sign-in screen.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void signUpMakesAccountAndRefusesTakenName() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.userNameEditText, "erin");
        type(reg, R.id.emailEditText, "erin-at-mail");
        type(reg, R.id.passNameEditText, "pw");
        // A malformed email is refused before any request, so idle() is enough.
        reg.onSignUpClick(null);
        idle();
        assertEquals("Please enter valid Email Address.", snackbar(reg));

        type(reg, R.id.emailEditText, "erin@mail.com");
        reg.onSignUpClick(null);
        waitFor(reg::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // Confirms that the account exists by signing in with it directly through the server API.
        assertTrue(api("userLogin", "userName", "erin", "emailId", "", "password", "pw").getBoolean("status"));

        RegisterActivity second = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(second, R.id.userNameEditText, "erin");
        type(second, R.id.emailEditText, "other@mail.com");
        type(second, R.id.passNameEditText, "pw");
        second.onSignUpClick(null);
        waitFor(() -> !snackbar(second).isEmpty());
        // The expected text is the server's own reply to another sign-up with the taken name, so
        // the test does not hard-code the message.
        assertEquals(api("createUser", "userName", "erin", "emailId", "x@mail.com", "password", "pw",
                "deviceId", "", "firstName", "").getString("message"), snackbar(second));
    }

    @Test
    public void logoutClearsUserAndReturnsToSignIn() throws Exception {
        signedInUser();
        MainActivity main = startMain();
        main.findViewById(R.id.menuLogoutLayout).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Two of the stored sign-in values read back empty after logout.
        assertEquals("", main.getLoginInfo(0));
        assertEquals("", main.getLoginInfo(2));
    }
}
