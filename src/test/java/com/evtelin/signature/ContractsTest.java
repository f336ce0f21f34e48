/*
 * Robolectric tests, using native graphics, of Home, the contract tab, the contract lists, search
 * and starting a new contract, each driven through the UI against the test server. Every test
 * first gets camera and storage permission. loggedIn logs in and waits for Main to settle.
 * allContracts restarts the server on an enlarged seed so that the list spans more than one page.
 * pullAndWait sends synthetic touches to the list's pull layout to refresh or load more and waits
 * for the pull to end. pickDay sets and confirms the shown date picker.
 */
package com.evtelin.signature;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.activity.ChooseModelActivity;
import com.evtelin.signature.activity.ContractListActivity;
import com.evtelin.signature.activity.InitiateContractActivity;
import com.evtelin.signature.activity.MainActivity;
import com.evtelin.signature.activity.SearchContractActivity;
import com.evtelin.signature.activity.SearchContractListActivity;
import com.evtelin.signature.activity.ShowPdfActivity;
import com.evtelin.signature.fragment.HasNoRecognitionFragment;
import com.evtelin.signature.fragment.MyFragment;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.SpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 home, J7 contract tab, J8 contract lists, J9 search, J16 a new contract, and the main tabs (S1). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractsTest extends AppTestBase {
    /**
     * Set by each test, or by allContracts, which logs in itself. contractListPullsEnd uses it
     * later to open a second list.
     */
    private AppCompatActivity main;

    @Before
    public void grantPermissions() {
        // Runs before every test, so no screen asks for these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** An uncertified user gets the real-name tab in place of Home and Contract (S1); the buttons switch the pages. */
    @Test
    public void mainTabsOfAnUncertifiedUser() {
        // This user is uncertified.
        main = loggedIn("13800000002", "Bob12345");
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        assertEquals(3, pages.size());
        // remove deletes one match at a time, so HasNoRecognitionFragment must be present twice
        // and MyFragment once.
        assertTrue(pages.remove(MyFragment.class) && pages.remove(HasNoRecognitionFragment.class) && pages.remove(HasNoRecognitionFragment.class));
        ViewPager pager = main.findViewById(R.id.vp_main);
        main.findViewById(R.id.rb_main_my).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.rb_main_contract).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Home shows name, banner and four counts; a card opens its list, a card with 0 only tips. */
    @Test
    public void home() {
        main = loggedIn("13800000003", "Acme1234");
        // Waiting for one count that is not 0 makes sure all the counts have loaded before they
        // are read.
        waitForText(main, R.id.tv_wait_for_other_sign_count, "2");
        assertEquals("Acme Trading Co., Ltd.", text(main, R.id.tv_name_lab));
        assertEquals("0 2 1 0", text(main, R.id.tv_wait_for_me_sign_count) + " " + text(main, R.id.tv_wait_for_other_sign_count)
                + " " + text(main, R.id.tv_finish_sign_count) + " " + text(main, R.id.tv_draft_box_count));
        assertEquals(2, ((Banner) main.findViewById(R.id.banner)).getAdapter().getCount());

        // A card whose count is 0 only shows a tip and starts nothing.
        click(main, R.id.card_my_sign);
        assertEquals(main.getString(R.string.you_have_no_file_for_sign), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.ll_other_sign);
        ContractListActivity list = loaded(main);
        assertEquals(main.getString(R.string.white_for_other_sign), text(list, R.id.tv_contract_List_title));
        assertEquals(2, rows(list).getAdapter().getItemCount());
    }

    /** Main is left while Home and Contract reload their counts, and the reloads fail: nothing breaks. */
    @Test
    public void mainLeftWhileCountsReload() throws Exception {
        // Logs in step by step and keeps the controller, so that Main can be destroyed later.
        Activity login = startApp();
        submitLogin(login, "13800000001", "Alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        waitForText(main, R.id.tv_mySign_quantity, "2");
        waitForText(main, R.id.tv_wait_for_me_sign_count, "2");
        // Nothing listens on port 1, so the reloads that the tab switches start fail to connect.
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        main.findViewById(R.id.rb_main_contract).performClick();
        main.findViewById(R.id.rb_main_home).performClick();
        // The failed calls end without running the looper, so their callbacks are queued until
        // after destroy. The idle then delivers them to the destroyed Main.
        awaitCalls();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The contract tab shows the count of every status; a row opens that list. */
    @Test
    public void contractTab() {
        main = loggedIn("13800000001", "Alice123");
        main.findViewById(R.id.rb_main_contract).performClick();
        waitForText(main, R.id.tv_mySign_quantity, "2");
        int[] ids = {R.id.tv_otherSign_quantity, R.id.tv_finishSign_quantity, R.id.tv_refuseSign_quantity,
                R.id.tv_overdueSign_quantity, R.id.tv_revokeSign_quantity, R.id.tv_draftSign_quantity};
        // Alice has exactly one contract in each of these six states.
        for (int id : ids) assertEquals("1", text(main, id));

        click(main, R.id.ll_contract_list_refuseSign);
        ContractListActivity list = loaded(main);
        assertEquals(main.getString(R.string.had_refuse_sign), text(list, R.id.tv_contract_List_title));
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Consulting Agreement", ((TextView) rows(list).getChildAt(0).findViewById(R.id.tv_contract_type)).getText().toString());
    }

    /** The list pages: 10 rows, load more appends the rest, pull to refresh starts again; a row opens the PDF. */
    @Test
    public void contractListPages() throws Exception {
        ContractListActivity list = allContracts();
        // The first page holds 10 of the 13 contracts.
        assertEquals(10, rows(list).getAdapter().getItemCount());
        // -1 loads more and appends the last 3. 1 refreshes and goes back to the first page.
        pullAndWait(list, -1);
        assertEquals(13, rows(list).getAdapter().getItemCount());
        pullAndWait(list, 1);
        assertEquals(10, rows(list).getAdapter().getItemCount());

        rows(list).getChildAt(0).performClick();
        // getNextStartedActivity consumes the intent, so only the first start is checked.
        assertEquals(ShowPdfActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rows bound again on scrolling keep nothing of the row before: a received contract with no file shows no name, one with no signer no time. */
    @Test
    public void recycledContractRows() throws Exception {
        ContractListActivity list = allContracts();
        // Loads all 13 rows so that positions 10 and 11 exist.
        pullAndWait(list, -1);
        RecyclerView rows = rows(list);
        rows.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Scrolling from the top to the end binds the last rows into holders recycled from earlier
        // rows, so stale text would show if the binding kept it.
        rows.scrollToPosition(12);
        ShadowLooper.idleMainLooper();
        View x3 = rows.findViewHolderForAdapterPosition(10).itemView, x4 = rows.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("", ((TextView) x3.findViewById(R.id.tv_send_accept_name)).getText().toString());
        assertEquals("", ((TextView) x4.findViewById(R.id.tv_contract_create_time)).getText().toString());
    }

    /** S13: refresh and load more end on a failure and on an empty result; a failed load-more keeps its page. */
    @Test
    public void contractListPullsEnd() throws Exception {
        ContractListActivity list = allContracts();
        String url = OkHttpConfig.BASE_URL;
        // Both pulls fail to connect and must still end. The later load more gives 13, so the
        // failed one did not move the page on.
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        pullAndWait(list, -1);
        pullAndWait(list, 1);
        OkHttpConfig.BASE_URL = url;
        pullAndWait(list, -1);
        assertEquals(13, rows(list).getAdapter().getItemCount());

        click(main, R.id.ll_contract_otherSign);
        list = loaded(main);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // The login token is stored in SpManager under LOGIN_TOKEN, and the direct request sends
        // it in X-Token.
        String token = (String) SpManager.getInstance(list).get(SpManager.SpKey.LOGIN_TOKEN, "");
        // Revokes c2 straight through HTTP, behind the app's back, so the next refresh comes back
        // empty.
        new OkHttpClient().newCall(new Request.Builder().url(url + OkHttpConfig.REVOKE_CONTRACT).header("X-Token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"signBaseId\":\"c2\",\"reason\":\"No\"}")).build()).execute().close();
        pullAndWait(list, 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data_container).getVisibility());
    }

    /** Search: the state is required; subject, mobile, start time (sent in epoch ms, C2) and state filter the list. */
    @Test
    public void search() {
        main = loggedIn("13800000001", "Alice123");
        click(main, R.id.iv_home_search);
        SearchContractActivity search = next(main);
        // With no state chosen, search only shows the tip.
        click(search, R.id.bt_search_contract);
        assertEquals(search.getString(R.string.please_choose_sign_state), toast());
        assertNull(shadowOf(search).getNextStartedActivity());

        type(search, R.id.et_search_contract_theme, "web");
        type(search, R.id.et_search_sign_mobile, "13800000002");
        click(search, R.id.ll_search_choose_sign_state);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wait_for_other_sign).performClick();
        click(search, R.id.ll_search_post_time);
        // A start time 5 days back still includes the Web Design contract. One day back excludes
        // every contract, so the list is empty.
        pickDay(-5);
        click(search, R.id.bt_search_contract);
        ContractListActivity list = loaded(search);
        assertEquals("Web Design Service Contract", ((TextView) rows(list).getChildAt(0).findViewById(R.id.tv_contract_type)).getText().toString());

        click(search, R.id.ll_search_post_time);
        pickDay(-1);
        click(search, R.id.bt_search_contract);
        list = loaded(search);
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data_container).getVisibility());
    }

    /** The search list's request answered with an HTTP error ends in the network tip. */
    @Test
    public void searchListAnsweredWithAnHttpError() {
        // With an extra path segment the server knows no route, so it answers with an HTTP error
        // instead of refusing the connection.
        OkHttpConfig.BASE_URL += "gone/";
        final Activity list = Robolectric.buildActivity(SearchContractListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchContractListActivity.class).putExtra("CONTRACT_THEME", "web")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getString(R.string.net_work_error).equals(toast());
            }
        });
    }

    /** A new contract from Home: a photo through the camera and the crop shows in the preview strip; times and order are set. */
    @Test
    public void newContract() throws Exception {
        main = loggedIn("13800000001", "Alice123");
        click(main, R.id.tv_initiate_contract);
        InitiateContractActivity initiate = next(main);
        // As on a device, the app's external files lie inside the external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(initiate.getExternalFilesDir(null).toPath());
        click(initiate, R.id.ll_add_file);
        ActivityController<ChooseModelActivity> chooser = Robolectric.buildActivity(ChooseModelActivity.class,
                shadowOf(initiate).getNextStartedActivity()).setup();
        ChooseModelActivity choose = chooser.get();
        click(choose, R.id.ll_take_photo_post);

        ShadowActivity.IntentForResult camera = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // Writes a 300×400 PNG to the file behind the camera's URI, found by its last path
        // segment, as if the camera had taken the photo.
        final File shot = FileUtil.createFile(choose, photo.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366AA);
        OutputStream out = new FileOutputStream(shot);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The system may recreate the screen while the camera is in front.
        choose = chooser.recreate().get();
        shadowOf(choose).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult cropping = shadowOf(choose).getNextStartedActivityForResult();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropping.intent).setup().get();
        // The crop screen's confirm button is found by its label in the decor view.
        assertTrue(find(crop.getWindow().getDecorView(), "确定").performClick());
        // Hands the crop screen's result code and intent back to the chooser, which then finishes
        // and fills the preview strip.
        shadowOf(choose).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(choose.isFinishing());
        RecyclerView strip = initiate.findViewById(R.id.rv_file_preview);
        ShadowLooper.idleMainLooper();
        assertEquals(1, strip.getChildCount());
        assertTrue(new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath()).length() > 0);

        int[] times = {R.id.tv_start_time, R.id.tv_end_time, R.id.ll_sign_end_time};
        for (int id : times) {
            click(initiate, id);
            // Each of the three time fields opens a date picker and is set to tomorrow.
            pickDay(1);
        }
        String day = DateFormat.format("yyyy-MM-dd", day(1)).toString();
        assertTrue(text(initiate, R.id.tv_start_time).startsWith(day) && text(initiate, R.id.tv_end_time).startsWith(day)
                && text(initiate, R.id.tv_sign_end_time).startsWith(day));

        click(initiate, R.id.ll_sign_un_order);
        // Tapping unordered signing shows the chosen icon on its image.
        assertEquals(shadowOf(((ImageView) initiate.findViewById(R.id.iv_sign_un_order)).getDrawable()).getCreatedFromResId(), R.drawable.icon_choose_seal_shape);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and waits for Main to get the user's certification status. */
    private AppCompatActivity loggedIn(String account, String password) {
        AppCompatActivity main = (AppCompatActivity) loginAs(account, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expects a dialog to have been shown already, because getLatestDialog returns
                // null before any dialog and this poll would then throw.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return main;
    }

    /** Restarts the server with five more finished contracts for Alice (13 in all: four received with no file, one sent to no signer) and opens her "all" list. */
    private ContractListActivity allContracts() throws Exception {
        // The seed is read from a path relative to the working directory. Contract 2 is copied
        // five times as x0 to x4, each without its files. The last copy also gets creator u1 and
        // no signers.
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/server/seed.json")).getAsJsonObject();
        JsonArray contracts = seed.getAsJsonArray("contracts");
        for (int i = 0; i < 5; i++) {
            JsonObject copy = contracts.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("id", "x" + i);
            copy.remove("files");
            if (i == 4) {
                copy.addProperty("creator", "u1");
                copy.remove("signers");
            }
            contracts.add(copy);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The seed path is set only around the restart, so later servers start from the default
        // seed.
        server.stop();
        System.setProperty("stub.seed", file.getPath());
        server = StubServer.start(0);
        System.clearProperty("stub.seed");
        // The restarted server listens on a new port, so the base URL must follow it.
        OkHttpConfig.BASE_URL = "http://127.0.0.1:" + server.port() + "/";

        main = loggedIn("13800000001", "Alice123");
        main.findViewById(R.id.rb_main_contract).performClick();
        // The 6 finished contracts are the seeded one plus the five copies, which shows the new
        // seed is in use.
        waitForText(main, R.id.tv_finishSign_quantity, "6");
        click(main, R.id.ll_contract_List_all);
        return loaded(main);
    }

    private ContractListActivity loaded(Activity from) {
        final ContractListActivity list = next(from);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rv_contract_list);
    }

    /** Pulls the list down (1, refresh) or up (-1, load more) past the header and waits until the pull has ended. */
    private void pullAndWait(Activity list, int direction) {
        final ViewGroup layout = list.findViewById(R.id.srl_contract_list);
        // Scrolls to the first row for a refresh, or to the last row for load more, so the pull
        // starts at the list's edge.
        rows(list).scrollToPosition(direction > 0 ? 0 : rows(list).getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Five events 120 px apart. A refresh goes 10, 130, 250, 370, 490 (480 px down). Load more
        // goes 400, 280, 160, 40, −80.
        float y = direction > 0 ? 10 : 400;
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y + direction * 120 * step, 0));
        }
        // The pull must have shown its indicator: child 1 for a refresh, child 0 for load more. It
        // then waits until both are hidden.
        assertEquals(View.VISIBLE, layout.getChildAt(direction > 0 ? 1 : 0).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getChildAt(0).getVisibility() != View.VISIBLE && layout.getChildAt(1).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Picks the day this many days from today on the shown date picker and confirms. */
    private static void pickDay(int days) {
        Calendar c = day(days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's month is 0-based, which is what updateDate expects.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Calendar day(int days) {
        // Today shifted by the given days, with the time of day kept.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private void waitForText(final Activity activity, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string. Returns
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
