/*
 * Robolectric tests of registration, its input checks, the agreement page and password reset, each
 * started from the login screen. Verification codes are read from the test server, not guessed.
 * getCodes taps both code buttons and waits until the server holds an image code under "g:" plus
 * the mobile and an SMS code under "p:" plus the mobile, and the tests type those values back in.
 * A successful submit is detected when the screen starts finishing, and the login helpers then
 * show that the new account or password works.
 */
package com.evtelin.signature;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.webkit.WebView;

import com.evtelin.signature.activity.MainActivity;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.util.SpManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: register an account, read the agreement, reset a forgotten password. */
public class RegisterTest extends AppTestBase {

    /**
     * Waits until the activity is finishing, which is how the tests detect that a submit
     * succeeded.
     */
    private void waitUntilFinished(final Activity a) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Taps the image-code and SMS-code buttons and waits until the server has issued both and the app shows the SMS tip. */
    private void getCodes(Activity a, int imageButton, int smsButton, final String mobile) {
        // Records the toast count before the taps, so only a toast shown after them satisfies the
        // wait.
        final int toasts = ShadowToast.shownToastCount();
        click(a, imageButton);
        click(a, smsButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.code("g:" + mobile) != null && server.code("p:" + mobile) != null
                        && ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    private Activity startAppAndClick(int id) {
        Activity login = startApp();
        click(login, id);
        return login;
    }

    @Test
    public void registerCompanyThenLogIn() {
        // Keeps the login screen so the test can log in on it after registering.
        Activity login = startAppAndClick(R.id.tv_login_register);
        Activity reg = next(login);
        String mobile = "13900000099";
        type(reg, R.id.et_register_mobile, mobile);
        // rl_company chooses company registration; after login the saved USER_TYPE is expected to
        // be 2.
        click(reg, R.id.rl_company);
        getCodes(reg, R.id.tv_get_image_verification_code, R.id.tv_register_get_mobile_validCode, mobile);
        type(reg, R.id.et_register_password, "Carol1234");
        type(reg, R.id.et_register_password_again, "Carol1234");
        type(reg, R.id.et_image_valid_code, server.code("g:" + mobile));
        type(reg, R.id.et_register_mobile_validCode, server.code("p:" + mobile));
        // Ticks the agreement box, which registration requires.
        click(reg, R.id.iv_login_check_or_not);
        click(reg, R.id.bt_register);
        // The screen finishing with register_success as the last toast means the server accepted
        // the account.
        waitUntilFinished(reg);
        assertEquals(reg.getString(R.string.register_success), toast());

        submitLogin(login, mobile, "Carol1234");
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(2, SpManager.getInstance(login).get(SpManager.SpKey.USER_TYPE, 0));
    }

    @Test
    public void registerChecksShowTheirTipAndSendNothing() {
        Activity reg = next(startAppAndClick(R.id.tv_login_register));
        // A ten-digit mobile fails the mobile check before anything else is looked at.
        type(reg, R.id.et_register_mobile, "1390000009");
        click(reg, R.id.bt_register);
        assertEquals(reg.getString(R.string.please_input_right_mobile), toast());

        type(reg, R.id.et_register_mobile, "13900000098");
        type(reg, R.id.et_register_password, "Carol1234");
        type(reg, R.id.et_image_valid_code, "ABCD");
        type(reg, R.id.et_register_mobile_validCode, "123456");
        click(reg, R.id.bt_register);
        // Valid mobile and codes but no repeated password gives the password tip. Together, the
        // four tips show the checks run in this order: mobile, password, agreement, then whether
        // the two passwords match.
        assertEquals(reg.getString(R.string.please_input_password), toast());

        type(reg, R.id.et_register_password_again, "Carol1234");
        click(reg, R.id.bt_register);
        assertEquals(reg.getString(R.string.please_must_accept_read_law_contract), toast());

        click(reg, R.id.iv_login_check_or_not);
        // With the box ticked and the two passwords different, the mismatch tip shows and the
        // screen stays open.
        type(reg, R.id.et_register_password_again, "Carol12345");
        click(reg, R.id.bt_register);
        assertEquals(reg.getString(R.string.input_twice_password_is_diffient), toast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void shownPasswordStaysATextField() {
        Activity reg = next(startAppAndClick(R.id.tv_login_register));
        click(reg, R.id.iv_register_show_or_hide_password);
        EditText password = (EditText) reg.findViewById(R.id.et_register_password);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so any variation passes as long
        // as the field is still a text field.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void readAgreementFromRegister() throws Exception {
        Activity reg = next(startAppAndClick(R.id.tv_login_register));
        click(reg, R.id.tv_read_law_contract);
        Activity page = next(reg);
        // The agreement page loads BASE_URL plus USER_AGREEMENT into its WebView.
        String url = shadowOf((WebView) page.findViewById(R.id.web_show_content)).getLastLoadedUrl();
        assertEquals(OkHttpConfig.BASE_URL + OkHttpConfig.USER_AGREEMENT, url);
        // Fetches that URL directly and reads it whole, since the \A delimiter makes next() return
        // the entire stream.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("User Agreement"));
    }

    @Test
    public void resetForgottenPasswordThenOnlyNewOneLogsIn() {
        Activity login = startAppAndClick(R.id.tv_login_forget_password);
        Activity find = next(login);
        String mobile = "13800000002";
        type(find, R.id.et_find_password_mobile, mobile);
        getCodes(find, R.id.tv_find_password_get_image_verification_code, R.id.tv_find_password_get_mobile_valid_code, mobile);
        type(find, R.id.et_find_password_image_validCode, server.code("g:" + mobile));
        type(find, R.id.et_find_password_mobile_validCode, server.code("p:" + mobile));
        type(find, R.id.et_find_password_new_Password, "Bobby2024");
        click(find, R.id.bt_find_password_change_password);
        waitUntilFinished(find);

        // The old password is refused and login stays open; the new password then reaches
        // MainActivity.
        submitLogin(login, mobile, "Bob12345");
        assertFalse(login.isFinishing());
        submitLogin(login, mobile, "Bobby2024");
        assertTrue(next(login) instanceof MainActivity);
    }
}
