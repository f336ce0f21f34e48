/*
 * Exercises the profile screen reached from the My tab and each edit flow behind it: the login and
 * signing passwords, the mobile and the e-mail. Each flow logs in through the base helpers, opens
 * the profile, then moves from screen to screen by clicking ids and building the activity each one
 * starts. Server replies arrive asynchronously, so the local helpers poll with waitFor for a
 * filled row, a toast, a started activity or a finishing screen before asserting. Verification
 * codes are read back from the stub server by a key built from a prefix and the target number or
 * address, and each change is confirmed through SpManager and the refreshed profile.
 */
package com.evtelin.signature;

import android.app.Activity;
import android.widget.TextView;

import com.evtelin.signature.activity.CheckOldEmailActivity;
import com.evtelin.signature.activity.CheckOldMobileActivity;
import com.evtelin.signature.activity.CheckSignPasswordActivity;
import com.evtelin.signature.activity.InformationManagerActivity;
import com.evtelin.signature.activity.MainActivity;
import com.evtelin.signature.activity.ResetSignPasswordActivity;
import com.evtelin.signature.util.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tab → profile: the profile rows, the login and signing passwords, the mobile and the e-mail. */
public class MyAccountTest extends AppTestBase {

    /**
     * Logs in, taps the profile row on the main screen, and returns the profile activity only once
     * its mobile row has text, so callers can assert on the loaded fields straight away.
     */
    private Activity profileOf(String account, String password) {
        Activity main = loginAs(account, password);
        click(main, R.id.ll_my_information_manager);
        return shown(next(main), R.id.tv_mobile);
    }

    /** Waits until the profile has filled the given row. */
    private Activity shown(final Activity info, final int id) {
        // Polls until the row's text is non-empty; an empty row means the profile data has not
        // been bound yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, id).length() > 0;
            }
        });
        return info;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Blocks until the latest toast equals text exactly; it is used where the tip depends on a
     * server reply, while local checks assert on toast() directly.
     */
    private void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /** Waits for the screen to start another one and builds it. */
    private Activity nextAfterReply(final Activity from) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the started intent queued, so next(from) can still build it after
                // the wait.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    private void waitFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Taps a "get code" button, waits for its success tip and returns the code the server sent. */
    private String codeFor(Activity activity, int button, int tip, String key) {
        // Clearing earlier toasts keeps a stale success tip from satisfying the wait before this
        // request has replied.
        ShadowToast.reset();
        click(activity, button);
        waitToast(activity.getString(tip));
        // The code is only read after the success tip shows, so by then the server has issued it.
        return server.code(key);
    }

    private String saved(String key) {
        // Each caller runs after a login in the same test, so SpManager has already been used with
        // a real context before this null-context lookup.
        return (String) SpManager.getInstance(null).get(key, "");
    }

    @Test
    public void profileShowsTheAccount() {
        Activity info = profileOf("13800000001", "Alice123");
        assertEquals("13800000001", text(info, R.id.tv_mobile));
        assertEquals("alice@example.com", text(info, R.id.tv_email));
        // A set signing password is masked as six asterisks, and for this account the credit-code
        // row holds a national ID number under the ID-card title.
        assertEquals("******", text(info, R.id.tv_sign_password));
        assertEquals("Alice Wang", text(info, R.id.tv_company_name));
        assertEquals("110101199003076632", text(info, R.id.tv_social_credit_ode));
        assertEquals(info.getString(R.string.id_card_num), text(info, R.id.tv_social_code_title));
    }

    @Test
    public void changeLoginPasswordThenLogInWithTheNewOne() {
        Activity info = profileOf("13800000002", "Bob12345");
        click(info, R.id.ll_manage_info_change_password);
        Activity reset = next(info);
        // A wrong old password passes the local checks and is rejected by the server, which is why
        // the test waits for its toast instead of asserting immediately.
        type(reset, R.id.et_old_password, "Wrong1234");
        type(reset, R.id.et_new_password, "Bob67890");
        type(reset, R.id.et_new_password_again, "Bob67890");
        click(reset, R.id.tv_reset_password);
        waitToast("Wrong old password");
        type(reset, R.id.et_old_password, "Bob12345");
        click(reset, R.id.tv_reset_password);
        waitFinish(reset);
        // The success tip is read only after the screen finishes.
        assertEquals(reset.getString(R.string.change_password_success), toast());

        // Clearing the stored login flag makes the next start show the login screen, so the new
        // password is actually checked.
        SpManager.getInstance(null).put(SpManager.SpKey.IS_LOGIN, false);
        assertTrue(loginAs("13800000002", "Bob67890") instanceof MainActivity);
    }

    /** S10 and the other rules of the change screen: each mistake gets its tip and sends nothing. */
    @Test
    public void changePasswordRules() {
        Activity info = profileOf("13800000002", "Bob12345");
        click(info, R.id.ll_manage_info_change_password);
        Activity reset = next(info);
        // The old password stays correct in every case, so each case trips only a rule on the new
        // password.
        type(reset, R.id.et_old_password, "Bob12345");
        // 17 characters is over the limit and 7 is under it, two differing entries get the
        // mismatch tip, and letters-only or digits-only passwords get the mixed-type tip.
        String[][] cases = {
                {"Abc12345678901234", "Abc12345678901234", reset.getString(R.string.please_input_password_at_least_8_at_most_16)},
                {"Abc1234", "Abc1234", reset.getString(R.string.please_input_password_at_least_8_at_most_16)},
                {"Abc12345", "Abc12346", reset.getString(R.string.input_twice_password_is_diffient)},
                {"abcdefgh", "abcdefgh", reset.getString(R.string.please_input_type_contain_all)},
                {"12345678", "12345678", reset.getString(R.string.please_input_type_contain_all)},
        };
        for (String[] c : cases) {
            type(reset, R.id.et_new_password, c[0]);
            type(reset, R.id.et_new_password_again, c[1]);
            click(reset, R.id.tv_reset_password);
            // The new password is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], toast());
        }
        // The 16-character limit is the one login keeps: a 16-character password is taken.
        type(reset, R.id.et_new_password, "Abc1234567890123");
        type(reset, R.id.et_new_password_again, "Abc1234567890123");
        click(reset, R.id.tv_reset_password);
        // The screen finishing shows the 16-character password was accepted.
        waitFinish(reset);
    }

    @Test
    public void changeMobileAfterTheOldNumbersCode() {
        Activity info = profileOf("13800000001", "Alice123");
        click(info, R.id.ll_reset_mobile);
        Activity check = next(info);
        assertTrue(check instanceof CheckOldMobileActivity);
        // The code for the old number is requested before a wrong one is tried, so the rejection
        // comes from the server's comparison.
        String code = codeFor(check, R.id.tv_get_mobile_code, R.string.get_mobile_valid_code_success, "p:13800000001");
        type(check, R.id.et_mobile_code, "12345");
        click(check, R.id.tv_next_step);
        waitToast("Wrong SMS code");
        // A rejected code must not open the next step.
        assertEquals(null, shadowOf(check).peekNextStartedActivity());
        type(check, R.id.et_mobile_code, code);
        click(check, R.id.tv_next_step);

        Activity reset = nextAfterReply(check);
        type(reset, R.id.et_bind_mobile, "13800000077");
        // The new number is typed first because the code request uses it, and the code is then
        // read under the new number's key.
        type(reset, R.id.et_valid_code, codeFor(reset, R.id.tv_get_valid_code, R.string.get_mobile_valid_code_success, "p:13800000077"));
        type(reset, R.id.et_login_password, "Alice123");
        click(reset, R.id.tv_sure);
        // Confirming opens a fresh profile screen; the new mobile becomes both the stored phone
        // and the stored account, and the new screen shows it once loaded.
        Activity again = nextAfterReply(reset);
        assertTrue(again instanceof InformationManagerActivity);
        assertEquals(reset.getString(R.string.modify_mobile_success), toast());
        assertEquals("13800000077", saved(SpManager.SpKey.USER_TEL));
        assertEquals("13800000077", saved(SpManager.SpKey.USER_ACCOUNT));
        assertEquals("13800000077", text(shown(again, R.id.tv_mobile), R.id.tv_mobile));
    }

    /** Opened without a number, both buttons show the format tip. */
    @Test
    public void checkOldMobileWithoutANumber() {
        // Built directly with no intent extras, so the screen has no old number, and both the code
        // button and the next button stop at the format check.
        Activity check = Robolectric.buildActivity(CheckOldMobileActivity.class).setup().get();
        for (int button : new int[]{R.id.tv_get_mobile_code, R.id.tv_next_step}) {
            ShadowToast.reset();
            click(check, button);
            assertEquals(check.getString(R.string.please_input_right_mobile), toast());
        }
    }

    @Test
    public void changeEmailAfterTheOldAddressCode() {
        Activity info = profileOf("13800000001", "Alice123");
        click(info, R.id.ll_reset_email);
        Activity check = next(info);
        assertTrue(check instanceof CheckOldEmailActivity);
        // The e-mail flow mirrors the mobile one with the e-mail key prefix, but skips the
        // wrong-code step.
        type(check, R.id.et_email_valid_code, codeFor(check, R.id.tv_get_code, R.string.send_to_email_success, "m:alice@example.com"));
        click(check, R.id.tv_next_step);

        Activity reset = nextAfterReply(check);
        type(reset, R.id.et_bind_email, "alice.wang@example.com");
        type(reset, R.id.et_email_valid_code, codeFor(reset, R.id.tv_get_code, R.string.send_to_email_success, "m:alice.wang@example.com"));
        type(reset, R.id.et_login_password, "Alice123");
        click(reset, R.id.tv_sure);
        Activity again = nextAfterReply(reset);
        assertEquals(reset.getString(R.string.set_email_success), toast());
        assertEquals("alice.wang@example.com", saved(SpManager.SpKey.USER_EMAIL));
        // Unlike the mobile change, changing the e-mail leaves the stored account as the phone
        // number.
        assertEquals("13800000001", saved(SpManager.SpKey.USER_ACCOUNT));
        assertEquals("alice.wang@example.com", text(shown(again, R.id.tv_email), R.id.tv_email));
    }

    @Test
    public void setThenChangeTheSigningPassword() {
        Activity info = profileOf("13800000002", "Bob12345");
        // This account starts without a signing password, so the row shows the not-set text and
        // opens the set screen rather than the change screen.
        assertEquals(info.getString(R.string.un_setting), text(info, R.id.tv_sign_password));
        click(info, R.id.ll_reset_sign_password);
        Activity set = next(info);
        assertTrue(set instanceof ResetSignPasswordActivity);
        type(set, R.id.et_sign_password, "Sign1234");
        type(set, R.id.et_sign_password_again, "Sign1234");
        click(set, R.id.tv_sure);
        Activity again = nextAfterReply(set);
        assertEquals(set.getString(R.string.modify_sign_password_success), toast());

        // The refreshed profile fills the row asynchronously; once it shows the mask, the same row
        // opens the change screen, which asks for the old signing password.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "******".equals(text(again, R.id.tv_sign_password));
            }
        });
        click(again, R.id.ll_reset_sign_password);
        Activity change = next(again);
        assertTrue(change instanceof CheckSignPasswordActivity);
        type(change, R.id.et_old_sign_password, "Sign0000");
        type(change, R.id.et_new_sign_password, "Sign5678");
        type(change, R.id.et_new_sign_password_again, "Sign5678");
        click(change, R.id.tv_sure);
        waitToast("Wrong old signing password");
        // A wrong old signing password keeps the change screen open.
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_sign_password, "Sign1234");
        click(change, R.id.tv_sure);
        waitFinish(change);
        // The success tip is checked only after the change screen has finished.
        assertEquals(change.getString(R.string.sign_password_set_success), toast());
    }
}
