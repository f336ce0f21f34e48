/*
 * Robolectric tests for the My tab: each one logs in, opens a screen from the main activity and
 * works its views. Instead of fixed delays, the tests wait on list row counts, toasts or switch
 * states. Some tests point the static OkHttpConfig.BASE_URL at a closed local port to make network
 * calls fail, and set it back only when a later step in the same test needs the server again, so
 * that field is shared state between steps. The contacts test covers paging and keyboard search,
 * the settings tests write the six switches as a 0/1 string, and the cache test creates two files
 * and checks that both are deleted.
 */
package com.evtelin.signature;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelin.signature.activity.SystemSettingActivity;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.util.FileUtil;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tab: contacts, system settings and clearing the cache. */
public class MyToolsTest extends AppTestBase {

    /**
     * Waits until the adapter reports exactly rows items. It then measures and lays out the list
     * at a fixed 480 by 800 so that getChildAt, used by name, returns the rows that are currently
     * bound.
     */
    private void waitRows(final RecyclerView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * row is a child index in the laid-out list, not an adapter position, so it matches the data
     * only while the list is scrolled to the top; call it after waitRows.
     */
    private String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_contacts_name)).getText().toString();
    }

    /** A finger drags the list up from its end and lets go. */
    private void pullUp(View layout) {
        // Four events share one down time and are 20 ms apart. The finger goes down at y 600,
        // moves to 560, jumps to 100, holds, then lifts. That is a 500-pixel upward drag at x 200,
        // which the refresh layout can read as a load-more pull.
        long t = SystemClock.uptimeMillis();
        float[] ys = {600, 560, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void contactsPageAndKeyboardSearch() {
        Activity main = loginAs("13800000001", "Alice123");
        click(main, R.id.ll_my_connect_person);
        Activity contacts = next(main);
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.rv_contacts);
        // The first page holds ten rows.
        waitRows(list, 10);
        assertEquals("Acme Trading Co., Ltd.", name(list, 0));
        // Scrolling to the last row puts the list at its end, where pullUp can start a load-more;
        // the row count is still ten.
        list.scrollToPosition(9);
        waitRows(list, 10);
        // A load-more that fails on the network keeps its page for the next pull.
        String url = OkHttpConfig.BASE_URL;
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        pullUp(contacts.findViewById(R.id.smart_refresh_layout));
        waitFor(toastIs(contacts.getString(R.string.net_work_error)));
        // The URL is set back only after the error toast has shown, so the failed request really
        // went to the closed port and the next pull reaches the server.
        OkHttpConfig.BASE_URL = url;
        waitRows(list, 10);
        pullUp(contacts.findViewById(R.id.smart_refresh_layout));
        // Going from ten to eleven rows shows that the retried pull loaded the page the failed
        // pull had asked for.
        waitRows(list, 11);

        EditText search = (EditText) contacts.findViewById(R.id.et_search);
        search.setText("Erin");
        // Calling onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the
        // filtered list is expected to have one row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(list, 1);
        assertEquals("Erin Zhao", name(list, 0));
    }

    /**
     * Returns the six settings switches in a fixed order; that order is the character order used
     * by states.
     */
    private SwitchButton[] switches(Activity settings) {
        int[] ids = {R.id.sw_bt_message, R.id.sw_bt_email, R.id.sw_bt_sign_message_invalid,
                R.id.sw_bt_sign_password_invalid, R.id.sw_bt_overdue_tip, R.id.sw_bt_sign_end_tip};
        SwitchButton[] out = new SwitchButton[ids.length];
        for (int i = 0; i < ids.length; i++) out[i] = (SwitchButton) settings.findViewById(ids[i]);
        return out;
    }

    /**
     * Writes each checked switch as '1' and each unchecked one as '0'. For example, with only the
     * first and fourth switches on, the result is 100100.
     */
    private String states(SwitchButton[] switches) {
        StringBuilder s = new StringBuilder();
        for (SwitchButton b : switches) s.append(b.isChecked() ? '1' : '0');
        return s.toString();
    }

    /**
     * Waits until the switches match the expected string, which shows that the server's settings
     * have reached the views. Returns the same switches so the test can flip them.
     */
    private SwitchButton[] loaded(final Activity settings, final String expected) {
        final SwitchButton[] all = switches(settings);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(states(all));
            }
        });
        return all;
    }

    @Test
    public void systemSettingsLoadSaveAndRollBack() {
        Activity main = loginAs("13800000001", "Alice123");
        click(main, R.id.ll_my_system_setting);
        Activity settings = next(main);
        // The account starts with switches one and four on.
        SwitchButton[] all = loaded(settings, "100100");
        // Flipping the second switch saves at once; the change_success toast confirms that the
        // save went through.
        all[1].setChecked(true);
        waitFor(toastIs(settings.getString(R.string.change_success)));
        // A newly built settings activity also loads 110100, so the change was saved on the server
        // and not only in the first screen's view.
        loaded(Robolectric.buildActivity(SystemSettingActivity.class).setup().get(), "110100");

        // With the server unreachable, turning on the sixth switch cannot be saved, and the wait
        // expects the string to settle back at 110100.
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        all[5].setChecked(true);
        loaded(settings, "110100");
    }

    /** S20: with no settings loaded, a flip is undone at once (nothing can be saved). */
    @Test
    public void settingsNotLoadedDoNotFlip() {
        Activity main = loginAs("13800000001", "Alice123");
        // The URL is broken before the settings screen opens, so its first load fails with the
        // network error toast.
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        click(main, R.id.ll_my_system_setting);
        Activity settings = next(main);
        waitFor(toastIs(settings.getString(R.string.net_work_error)));
        // Index 1 in switches' order is the email switch.
        SwitchButton email = switches(settings)[1];
        email.setChecked(true);
        assertFalse(email.isChecked());
    }

    /**
     * Builds a waitFor condition that holds once the current toast text equals text; because
     * equals is called on text, a null toast just gives false.
     */
    private Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        };
    }

    @Test
    public void clearCacheEmptiesTheImagesAndCacheFolderWithItsTip() throws Exception {
        Activity main = loginAs("13800000001", "Alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One file comes from FileUtil.createFile and the other sits in the app's cache directory;
        // clearing the cache must remove both.
        File image = FileUtil.createFile(main, "seal.png");
        assertTrue(image.createNewFile());
        File cropped = new File(main.getCacheDir(), "myCroppedImage.png");
        assertTrue(cropped.createNewFile());
        click(main, R.id.ll_my_clear_cache);
        // Runs the work posted by the click, including the toast, before the checks below.
        ShadowLooper.idleMainLooper();
        assertFalse(image.exists());
        assertFalse(cropped.exists());
        assertEquals(main.getString(R.string.clear_success), toast());
    }
}
