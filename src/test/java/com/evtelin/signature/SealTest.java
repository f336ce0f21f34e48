/*
 * Robolectric tests, in native graphics mode, of making seals from the seal panel of a contract
 * that is waiting for the user to sign. openSealPanel logs in, waits for a pending contract, opens
 * it and then its seal grid; the grid's first tile opens the add-seal screen and its second the
 * drawing pad. For company and personal seals, the tests wait for the server's preview after each
 * change, then for that preview's PNG bytes to appear in the file the create button uploads.
 * Picture seals go through a gallery pick and a UCrop crop, and hand-drawn seals through synthetic
 * touch strokes. Success means the screen finishes with its tip and the new name appears in the
 * reloaded panel.
 */
package com.evtelin.signature;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.activity.AddSealActivity;
import com.evtelin.signature.activity.SignatureActivity;
import com.evtelin.signature.fragment.AddCompanySealFragment;
import com.evtelin.signature.fragment.AddPersonalSealFragment;
import com.evtelin.signature.fragment.AddPictureSealFragment;
import com.evtelin.signature.fragment.MySealFragment;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.SpManager;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: make a company, personal, picture or hand-drawn seal from the seal panel of a contract waiting for the user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealTest extends AppTestBase {
    /**
     * ALICE is used for personal and hand-drawn seals and ACME for company and picture seals;
     * openSealPanel prepares a waiting contract for ACME first.
     */
    private static final String ALICE = "13800000001", ACME = "13800000003";

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void companySealByCompanyUser() throws Exception {
        Activity pdf = openSealPanel(ACME, "Acme1234");
        FragmentActivity add = addSeal(pdf);
        View page = fragment(add, AddCompanySealFragment.class).getView();
        // The company name field is filled in from the account.
        assertEquals("Acme Trading Co., Ltd.", ((TextView) page.findViewById(R.id.et_company_name)).getText().toString());
        ImageView preview = (ImageView) page.findViewById(R.id.iv_seal);
        // id 0 only waits for the first preview to arrive; each later call changes one option and
        // waits for a new drawable.
        preview(preview, page, 0, null);
        preview(preview, page, R.id.et_seal_hor_content, "Contract");
        preview(preview, page, R.id.fl_oval_container, null);
        preview(preview, page, R.id.ll_red_color, null);
        ((EditText) page.findViewById(R.id.et_seal_name)).setText("AcmeSalesSeal");
        // The create button uploads the saved preview file, so that file must hold the latest
        // preview before the tap.
        awaitSaved("seal_image", preview);
        page.findViewById(R.id.bt_product_company_seal).performClick();
        awaitFinish(add, R.string.add_seal_success);
        awaitSeal(pdf, "AcmeSalesSeal");
    }

    @Test
    public void personalSealByPersonalUser() throws Exception {
        Activity pdf = openSealPanel(ALICE, "Alice123");
        FragmentActivity add = addSeal(pdf);
        // A personal account gets one tab only.
        assertEquals(1, ((TabLayout) add.findViewById(R.id.tabLayout_add_seal)).getTabCount());
        View page = fragment(add, AddPersonalSealFragment.class).getView();
        assertEquals("Alice Wang", ((TextView) page.findViewById(R.id.et_seal_content)).getText().toString());
        ImageView preview = (ImageView) page.findViewById(R.id.iv_pre_seal);
        preview(preview, page, 0, null);
        preview(preview, page, R.id.fl_choose_square, null);
        preview(preview, page, R.id.ll_blue_color, null);
        ((EditText) page.findViewById(R.id.et_seal_name)).setText("AliceBlueSquare");
        awaitSaved("seal_personal_image", preview);
        page.findViewById(R.id.bt_product_personal_seal).performClick();
        awaitFinish(add, R.string.add_seal_success);
        awaitSeal(pdf, "AliceBlueSquare");
    }

    @Test
    public void pictureSealFromGalleryCroppedAndCompressed() throws Exception {
        Activity pdf = openSealPanel(ACME, "Acme1234");
        FragmentActivity add = addSeal(pdf);
        final View page = pictureTab(add);
        pickAndCrop(add, page);

        ((EditText) page.findViewById(R.id.et_seal_name)).setText("AcmePictureSeal");
        final String noPicture = add.getString(R.string.please_add_picture_seal);
        // The upload runs after the compression; a tap before it ends gets the tip, so tap again after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String tip = tapForTip(page, R.id.bt_product_picture_seal);
                assertTrue(tip, tip == null || tip.equals(noPicture));
                return tip == null;
            }
        });
        awaitFinish(add, R.string.add_seal_success);
        awaitSeal(pdf, "AcmePictureSeal");
    }

    @Test
    public void handDrawnSeal() throws Exception {
        Activity pdf = openSealPanel(ALICE, "Alice123");
        // The second tile of the seal grid opens the signature pad.
        mySeals(pdf).getChildAt(1).performClick();
        Activity sign = next(pdf);
        assertTrue(sign instanceof SignatureActivity);
        View pad = sign.findViewById(R.id.signature_view);
        draw(pad);
        // The colour is set to red, the first stroke is deleted and a new one is drawn, so the
        // saved image shows which colour a stroke drawn after the clear gets.
        click(sign, R.id.ll_red_container);
        click(sign, R.id.iv_delete);
        draw(pad);
        click(sign, R.id.tv_sure_to_draw_sign);
        awaitNameDialog();
        // By the time the name dialog shows, the drawing has been written to signature_map.png;
        // finding any pure red pixel there proves the red colour was used.
        byte[] png = Files.readAllBytes(FileUtil.readImageFile("signature_map.png").toPath());
        Bitmap drawn = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        boolean red = false;
        for (int pixel : pixels) red |= pixel == Color.RED;
        assertTrue("the uploaded strokes are red", red);

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_seal_name)).setText("AliceHand");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        awaitFinish(sign, R.string.add_draw_sign_success);
        awaitSeal(pdf, "AliceHand");
    }

    /** The screen is left while the new company seal is made: the seal is still made and listed. */
    @Test
    public void companySealScreenLeftWhileMaking() throws Exception {
        Activity pdf = openSealPanel(ACME, "Acme1234");
        // Uses the company tab, its preview and its create button.
        leaveWhileMaking(pdf, AddCompanySealFragment.class, R.id.iv_seal, R.id.bt_product_company_seal, "AcmeLeft");
    }

    /** The same for a personal seal. */
    @Test
    public void personalSealScreenLeftWhileMaking() throws Exception {
        Activity pdf = openSealPanel(ALICE, "Alice123");
        leaveWhileMaking(pdf, AddPersonalSealFragment.class, R.id.iv_pre_seal, R.id.bt_product_personal_seal, "AliceLeft");
    }

    /** A second picture whose upload fails does not make the seal from the first picture: the tap asks for a picture. */
    @Test
    public void pictureSealAfterAFailedSecondUpload() throws Exception {
        Activity pdf = openSealPanel(ACME, "Acme1234");
        FragmentActivity add = addSeal(pdf);
        View page = pictureTab(add);
        // The first pick uploads normally; the second is made while the server is unreachable, so
        // its upload fails.
        pickPicture(add, page);
        String url = OkHttpConfig.BASE_URL;
        OkHttpConfig.BASE_URL = "http://127.0.0.1:1/";
        pickPicture(add, page);
        OkHttpConfig.BASE_URL = url;
        ((EditText) page.findViewById(R.id.et_seal_name)).setText("AcmeSecondPicture");
        // After the failed second upload, create asks for a picture instead of using the first
        // one.
        assertEquals(add.getString(R.string.please_add_picture_seal), tapForTip(page, R.id.bt_product_picture_seal));
    }

    /** An empty name gets its tip on the tap, on each tab, before anything is sent; a picture seal also needs its picture. */
    @Test
    public void sealNameAndPictureChecks() throws Exception {
        Activity pdf = openSealPanel(ACME, "Acme1234");
        FragmentActivity add = addSeal(pdf);
        String noName = add.getString(R.string.please_input_seal_name);
        // The company and personal tabs are each tapped with the name still empty; tapForTip
        // returns the toast shown at once by the tap.
        assertEquals(noName, tapForTip(fragment(add, AddCompanySealFragment.class).getView(), R.id.bt_product_company_seal));
        assertEquals(noName, tapForTip(fragment(add, AddPersonalSealFragment.class).getView(), R.id.bt_product_personal_seal));
        View page = pictureTab(add);
        assertEquals(noName, tapForTip(page, R.id.bt_product_picture_seal));
        ((EditText) page.findViewById(R.id.et_seal_name)).setText("NoPicture");
        assertEquals(add.getString(R.string.please_add_picture_seal), tapForTip(page, R.id.bt_product_picture_seal));
        // Runs pending main-thread work; the screen must still be open afterwards.
        ShadowLooper.idleMainLooper();
        assertFalse(add.isFinishing());
    }

    /** Nothing drawn gets please_draw; after a failed save or a cancelled name the confirm button works again. */
    @Test
    public void signatureChecks() throws Exception {
        Activity pdf = openSealPanel(ALICE, "Alice123");
        mySeals(pdf).getChildAt(1).performClick();
        Activity sign = next(pdf);
        final View sure = sign.findViewById(R.id.tv_sure_to_draw_sign);
        // With nothing drawn, the please_draw tip shows and the confirm button stays enabled.
        click(sign, R.id.tv_sure_to_draw_sign);
        assertEquals(sign.getString(R.string.please_draw), toast());
        assertTrue(sure.isEnabled());

        draw(sign.findViewById(R.id.signature_view));
        // A directory with the output file's name means the image cannot be written there. The
        // test waits for the confirm button to be enabled again, then removes the directory.
        File blocker = new File(FileUtil.getSDCARDDir(), "signature_map.png");
        assertTrue(blocker.mkdirs());
        click(sign, R.id.tv_sure_to_draw_sign);
        awaitEnabled(sure);
        assertTrue(blocker.delete());

        click(sign, R.id.tv_sure_to_draw_sign);
        awaitNameDialog();
        // Confirming with an empty name keeps the dialog up and shows the name tip; cancelling
        // then re-enables the confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertEquals(sign.getString(R.string.please_input_seal_name), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        awaitEnabled(sure);
        assertFalse(sign.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, opens the first contract waiting for the user and its seal panel; returns the contract screen. */
    private Activity openSealPanel(String account, String password) throws Exception {
        if (account.equals(ACME)) {
            // For ACME, contract c8 only waits once ALICE has signed it, so it is signed first
            // over HTTP.
            aliceSignsEmploymentContract();
        }
        Activity main = loginAs(account, password);
        // Waits until the pending-count badge no longer reads 0, so the list has a contract to
        // open.
        final TextView count = (TextView) main.findViewById(R.id.tv_wait_for_me_sign_count);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(count.getText().toString());
            }
        });
        click(main, R.id.card_my_sign);
        Activity list = next(main);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_contract_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        rows.getChildAt(0).performClick();
        Activity pdf = next(list);
        // tv_choose_seal opens the seal panel. More than two children means entries beyond the add
        // and draw tiles used by the tests have loaded.
        click(pdf, R.id.tv_choose_seal);
        final RecyclerView grid = mySeals(pdf);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 2;
            }
        });
        return pdf;
    }

    /** Contract c8 is signed by Alice first (in order); then it waits for Acme, which has nothing else to sign. */
    private void aliceSignsEmploymentContract() throws Exception {
        // Signs without the UI: logs in with the encrypted password to get a token, then submits
        // seal s1 at the middle of page 1 of file f8 in contract c8.
        OkHttpClient client = new OkHttpClient();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        String login = client.newCall(new Request.Builder().url(OkHttpConfig.BASE_URL + OkHttpConfig.LOGIN)
                .post(RequestBody.create(json, "{\"userAccount\":\"" + ALICE + "\",\"password\":\""
                        + PasswordEncryptUtil.encryptPassword("Alice123") + "\"}")).build())
                .execute().body().string();
        // The token is read from data.token in the login reply.
        String token = new JsonParser().parse(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        String body = "{\"signBaseId\":\"c8\",\"signatureList\":[{\"fileId\":\"f8\",\"signSealList\":"
                + "[{\"sealId\":\"s1\",\"locations\":[{\"page\":\"1\",\"x\":\"0.5\",\"y\":\"0.5\"}]}]}]}";
        String reply = client.newCall(new Request.Builder().url(OkHttpConfig.BASE_URL + OkHttpConfig.SUBMIT_SIGN)
                .header("X-Token", token).post(RequestBody.create(json, body)).build()).execute().body().string();
        // Passing the reply as the assert message shows the server's answer if the sign is not
        // accepted.
        assertTrue(reply, reply.contains("\"code\":\"200\""));
    }

    private RecyclerView mySeals(Activity pdf) {
        return (RecyclerView) fragment((FragmentActivity) pdf, MySealFragment.class).getView().findViewById(R.id.rv_mySeal);
    }

    /** Taps the "add seal" tile. */
    private FragmentActivity addSeal(Activity pdf) {
        // The first tile of the seal grid is the add-seal tile.
        mySeals(pdf).getChildAt(0).performClick();
        FragmentActivity add = next(pdf);
        assertTrue(add instanceof AddSealActivity);
        return add;
    }

    private View pictureTab(FragmentActivity add) {
        ((TabLayout) add.findViewById(R.id.tabLayout_add_seal)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return fragment(add, AddPictureSealFragment.class).getView();
    }

    private <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Returns the first fragment of that class in the manager's list, whether or not it is
        // visible, and fails the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Types the text into the field (or clicks the view; id 0 only waits) and waits for a new server preview. */
    private void preview(final ImageView image, View page, int id, String text) {
        // With id 0, before is null, so any preview satisfies the wait. Otherwise the drawable
        // must change to a different object, because the comparison is by reference.
        final Drawable before = id == 0 ? null : image.getDrawable();
        if (text != null) {
            ((EditText) page.findViewById(id)).setText(text);
        } else if (id != 0) {
            page.findViewById(id).performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != before;
            }
        });
    }

    /** Waits until the preview has been written in full to the file the create button uploads. */
    private void awaitSaved(final String name, ImageView preview) {
        // Encodes the shown preview as PNG at quality 100, then waits until readImageFile(name)
        // returns a file with exactly those bytes, so a half-written file does not count.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ((BitmapDrawable) preview.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] want = png.toByteArray();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File file = FileUtil.readImageFile(name);
                return file != null && Arrays.equals(want, Files.readAllBytes(file.toPath()));
            }
        });
    }

    private void awaitFinish(final Activity screen, int tip) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The tip is read only once the screen is finishing, so it must be the toast shown last.
        assertEquals(screen.getString(tip), toast());
    }

    /** The seal panel reloads on REFRESH_MY_SEAL; waits for the new seal's name in it. */
    private void awaitSeal(Activity pdf, final String name) {
        final RecyclerView grid = mySeals(pdf);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sealNames(grid).contains(name);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<String> sealNames(RecyclerView grid) {
        // Binds every adapter position into a new holder instead of reading laid-out children, so
        // the names of seals scrolled off screen are found too.
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_seal_name)).getText().toString());
        }
        return names;
    }

    /** Opens the add-seal screen, names the previewed seal, taps create and leaves the screen just before the answer; waits for the seal in the panel. */
    private void leaveWhileMaking(Activity pdf, Class<? extends Fragment> tab, int previewId, int create, String name) throws Exception {
        mySeals(pdf).getChildAt(0).performClick();
        // The add screen is built from the started intent through a controller, so the test itself
        // can pause, stop and destroy it.
        ActivityController<AddSealActivity> controller = Robolectric.buildActivity(AddSealActivity.class, shadowOf(pdf).getNextStartedActivity()).setup();
        View page = fragment(controller.get(), tab).getView();
        ImageView preview = (ImageView) page.findViewById(previewId);
        preview(preview, page, 0, null);
        ((EditText) page.findViewById(R.id.et_seal_name)).setText(name);
        awaitSaved(tab == AddCompanySealFragment.class ? "seal_image" : "seal_personal_image", preview);
        page.findViewById(create).performClick();
        // The saved login token lets the test ask the server for the seal list directly.
        String token = (String) SpManager.getInstance(pdf).get(SpManager.SpKey.LOGIN_TOKEN, "");
        Request mine = new Request.Builder().url(OkHttpConfig.BASE_URL + OkHttpConfig.SEAL_MY_LIST).header("X-Token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        // Ten-second limit for the loop below.
        long end = System.currentTimeMillis() + 10000;
        // Each round calls awaitCalls and then queries SEAL_MY_LIST; while the new name is
        // missing, one main-looper task runs and the round repeats.
        for (awaitCalls(); !new OkHttpClient().newCall(mine).execute().body().string().contains(name); awaitCalls()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // One task at a time, so the answer to a request sent by it is not handled in the same step.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Once the server lists the seal, the screen is left with back and torn down before the
        // app handles the answer, which is the case being tested.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The panel on the contract screen must still list the new seal.
        awaitSeal(pdf, name);
    }

    /** Picks the red photo in the gallery and crops it. */
    private void pickAndCrop(FragmentActivity add, View page) throws Exception {
        // Tapping the sample image starts the gallery with ACTION_PICK.
        page.findViewById(R.id.iv_seal_sample).performClick();
        ShadowActivity shadow = shadowOf(add);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The red photo's file URI comes back as the pick result, after which the app starts the
        // crop screen.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        // Goes from the crop screen's content root to its first child, then to that child's first
        // child; the third child of that view is clicked to finish the crop.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        bar.getChildAt(2).performClick();
        // The crop result is delivered back on the same request intent.
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Picks and crops the red photo, then waits until its upload has been answered. */
    private void pickPicture(FragmentActivity add, View page) throws Exception {
        pickAndCrop(add, page);
        // Idling lets the crop result start its work and show the spinner; the test then waits for
        // the spinner to close.
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        awaitCalls();
        ShadowLooper.idleMainLooper();
    }

    /** A stroke across the middle of the pad. */
    private void draw(View pad) {
        // The stroke starts a quarter of the way across and halfway down. Ten moves each step x/5
        // to the right while y alternates between 0 and 40 below the start, ending at three
        // quarters; on a 400-wide pad that runs from 100 to 300.
        float x = pad.getWidth() / 4f, y = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + i * x / 5, y + (i % 2) * 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 3 * x, y, 0));
    }

    /** Taps the view; returns the tip it shows at once, or null. */
    private String tapForTip(View page, int id) {
        // Counting toasts before the tap tells a new toast apart from an older one with the same
        // text.
        int shown = ShadowToast.shownToastCount();
        page.findViewById(id).performClick();
        return ShadowToast.shownToastCount() > shown ? toast() : null;
    }

    private void awaitNameDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog must be showing and contain the seal name field, so other
                // dialogs, such as a spinner, do not match.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.et_seal_name) != null;
            }
        });
    }

    private void awaitEnabled(final View view) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isEnabled();
            }
        });
    }

    /** A 400 x 300 red photo, as the gallery would hand it over. */
    private File photo() throws Exception {
        // Written as a PNG into the app cache and returned as a File, so its file URI can be
        // handed over as the gallery's result.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
