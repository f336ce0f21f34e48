/*
 * Drives the login screen end to end under Robolectric. Each test starts the app or logs in
 * through the shared base helpers, acts on views by id, then checks which activity was started
 * next and what SpManager stored. The cases are a successful e-mail login, the image code that
 * appears after three failed attempts, the stored session on restart, logout through a confirm
 * dialog, a token that is already expired, and the local input checks.
 */
package com.evtelin.signature;

import android.app.Activity;
import android.view.View;

import com.evtelin.signature.activity.LoginActivity;
import com.evtelin.signature.activity.MainActivity;
import com.evtelin.signature.util.SpManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: log in, image code after three wrong passwords, stay logged in, log out, forced logout. */
public class LoginTest extends AppTestBase {

    /**
     * Reads a stored preference for key through the SpManager singleton reached from the activity,
     * with def as the fallback; callers cast the result to the type they stored.
     */
    private Object sp(Activity a, String key, Object def) {
        return SpManager.getInstance(a).get(key, def);
    }

    @Test
    public void logInWithEmailSavesTokenAndUser() {
        Activity login = startApp();
        submitLogin(login, "alice@example.com", "Alice123");
        assertTrue(next(login) instanceof MainActivity);
        // Only a non-empty token is required, not its value; the phone number is stored even
        // though the login used the e-mail address.
        assertFalse(((String) sp(login, SpManager.SpKey.LOGIN_TOKEN, "")).isEmpty());
        assertEquals("13800000001", sp(login, SpManager.SpKey.USER_TEL, ""));
    }

    @Test
    public void imageCodeAfterThreeWrongPasswordsThenLogIn() {
        final Activity login = startApp();
        // Three failed attempts with the same account are enough to make the image-code row
        // visible.
        for (int i = 0; i < 3; i++) submitLogin(login, "alice@example.com", "Wrong1234");
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_g_code).getVisibility());

        click(login, R.id.tv_get_image_verification_code);
        // The image view only becomes visible after the request completes, so the test polls for
        // it before asking the server for the code.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.iv_get_image_verification_code).getVisibility() == View.VISIBLE;
            }
        });
        // Reads the code the stub server issued for this account's image challenge, then retries
        // with the right password.
        type(login, R.id.et_login_image_valid_code, server.code("g:alice@example.com"));
        submitLogin(login, "alice@example.com", "Alice123");
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void nextStartAfterLogInGoesToMain() {
        // Logging in once leaves the session stored, so a fresh start goes straight to
        // MainActivity.
        loginAs("13800000001", "Alice123");
        assertTrue(startApp() instanceof MainActivity);
    }

    @Test
    public void logOutFromMyTab() {
        Activity main = loginAs("13800000001", "Alice123");
        click(main, R.id.ll_exit);
        // The exit row opens a confirmation dialog, and the test taps the confirm button on the
        // most recent one.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertTrue(next(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        // Logout clears the login flag and the stored phone number, so the next start lands on the
        // login screen.
        assertEquals(false, sp(main, SpManager.SpKey.IS_LOGIN, false));
        assertEquals("", sp(main, SpManager.SpKey.USER_TEL, ""));
        assertTrue(startApp() instanceof LoginActivity);
    }

    @Test
    public void tokenOverdueOrUserInvalidTakesUserToLogin() {
        // A zero token lifetime makes the stub issue tokens that are already overdue; clearing the
        // property in finally keeps a failing login from leaking it into later tests.
        System.setProperty("stub.tokenTtlMs", "0");
        final Activity main;
        try {
            main = loginAs("13800000001", "Alice123");
        } finally {
            System.clearProperty("stub.tokenTtlMs");
        }
        // Main's first call (user info) is answered TOKEN_OVERDUE.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        // MainActivity finishes once that reply arrives, and the activity it starts is the login
        // screen.
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals(false, sp(main, SpManager.SpKey.IS_LOGIN, false));

        // This account is expected to hit the user-invalid case, which starts LoginActivity again
        // rather than MainActivity.
        submitLogin(login, "13800000009", "Dave1234");
        assertTrue(next(login) instanceof LoginActivity);
    }

    @Test
    public void loginChecksShowTheirTipAndSendNothing() {
        Activity login = startApp();
        // Each row holds account, password and expected tip: empty account, empty password, a
        // malformed e-mail, a 7-character password, and a 9-letter password with no digit.
        Object[][] cases = {
                {"", "Alice123", R.string.please_input_mobile_or_email},
                {"13800000001", "", R.string.please_input_password},
                {"alice@", "Alice123", R.string.please_input_right_mobile_or_email},
                {"13800000001", "Alice12", R.string.please_input_password_at_least_8_at_most_16},
                {"13800000001", "AliceWang", R.string.please_input_type_contain_all}};
        for (Object[] c : cases) {
            type(login, R.id.et_login_mobile_or_email, (String) c[0]);
            type(login, R.id.et_login_input_password, (String) c[1]);
            click(login, R.id.bt_login);
            assertEquals(login.getString((Integer) c[2]), toast());
        }
        // None of the five bad inputs may start another activity, so one check after the loop
        // covers them all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
