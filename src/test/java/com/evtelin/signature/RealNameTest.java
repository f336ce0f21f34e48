/*
 * Robolectric tests of scanning a login QR code, the face-and-ID real-name check and the tab shown
 * to uncertified users. They run in native graphics mode so bitmaps are really drawn, encoded and
 * decoded. Before each test, the static licence URL is pointed at the local test server and camera
 * and storage permissions are granted, so the licence requests go to that server. certify runs the
 * real-name flow without the SDK's camera: it fills LFIntentTransportData with a made-up card,
 * confirms the card screen, passes the liveness screen's own result back, then delivers a made-up
 * liveness result and starts the upload. Helpers build QR bitmaps and solid-colour JPEGs in code.
 */
package com.evtelin.signature;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evtelin.signature.activity.FaceRecognitionResultActivity;
import com.evtelin.signature.activity.IDCardBothActivity;
import com.evtelin.signature.activity.LFLivenessDetectResultActivity;
import com.evtelin.signature.activity.LFScanIDCardResultActivity;
import com.evtelin.signature.activity.PostRecognitionFaceActivity;
import com.evtelin.signature.activity.ScanQRCodeActivity;
import com.evtelin.signature.constant.LFConstants;
import com.evtelin.signature.fragment.HasNoRecognitionFragment;
import com.evtelin.signature.fragment.HomeFragment;
import com.evtelin.signature.help.IDCardViewData;
import com.evtelin.signature.util.SpManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFProtoBufUtil;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.utils.LFIntentTransportData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 scan a QR code, the SDK licences, J18 real-name check (behind the licence), J19 no-certification tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameTest extends AppTestBase {

    @Before
    public void licenceServerAndPermissions() {
        // server.port() is the local test server, so that server answers the licence requests;
        // licencesAreRefused expects it to answer them with 403.
        LFConstants.LICENSE_INFO_URL = "http://127.0.0.1:" + server.port();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** J17 from Login: our code is kept and opens the real-name check; an unreadable picture (S19) or another code shows the fail panel. */
    @Test
    public void scanQrCode() throws Exception {
        Activity login = startApp();
        ScanQRCodeActivity scan = openScanner(login);
        // analyze gets the bitmap directly, with no camera involved. The trailing QR0002 of the
        // URL is what ends up saved as the last QR code, and the real-name check opens next.
        scanner(scan).analyze(qr("https://sign.example/qr/QR0002"));
        assertEquals("QR0002", SpManager.getInstance(scan).get(SpManager.SpKey.QR_lAST_CODE, ""));
        assertTrue(next(scan) instanceof PostRecognitionFaceActivity);

        scan = openScanner(login);
        // A blank 300 by 300 bitmap contains no code, so nothing can be decoded and the fail panel
        // with its fixed text is shown.
        scanner(scan).analyze(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_scan_qr_code_fail).getVisibility());
        assertEquals("认证失败", ((TextView) scan.findViewById(R.id.tv_scan_qr_code_fail)).getText().toString());

        scan = openScanner(login);
        // A readable code in another form shows the same panel, and the saved code is still QR0002
        // from the first scan.
        scanner(scan).analyze(qr("https://pay.example/order?id=7&sum=9"));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_scan_qr_code_fail).getVisibility());
        assertEquals("QR0002", SpManager.getInstance(scan).get(SpManager.SpKey.QR_lAST_CODE, ""));
    }

    /** On entry both licences are asked for and refused; the SDK's ID-card scanner then refuses to start. */
    @Test
    public void licencesAreRefused() {
        PostRecognitionFaceActivity check = openCheck(loginAs("13800000002", "Bob12345"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts LFLog lines that contain code:403; exactly two means both licence
                // requests were answered with a refusal.
                int refused = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LFLog")) {
                    if (item.msg.contains("code:403")) refused++;
                }
                return refused == 2;
            }
        });
        click(check, R.id.tv_scan);
        Activity scanner = next(check);
        // The scanner activity is started but is already finishing, and a toast explains why it
        // cannot scan.
        assertTrue(scanner instanceof IDCardBothActivity && scanner.isFinishing());
        assertEquals("授权文件无效或缺失，无法扫描身份证", toast());
    }

    /** J18 for Bob from his tab: a bad ID number gives the fail screen (S4), a good one the success screen; Main then has the full tabs. */
    @Test
    public void realNameCheck() {
        Activity main = loginAs("13800000002", "Bob12345");
        // The two ID numbers differ only in their last digit. This first one is rejected, so the
        // fail screen shows the re-certify button and the fail text.
        FaceRecognitionResultActivity result = certify(openCheck(main), "110105199003071238");
        assertEquals(View.VISIBLE, result.findViewById(R.id.bt_re_certify).getVisibility());
        assertEquals(result.getString(R.string.string_certify_fail), text(result, R.id.tv_certify_result));

        // Going back leads to the screen returned by next, where the no-certification tab is
        // opened again for a second attempt that succeeds.
        click(result, R.id.iv_back);
        result = certify(openCheck(next(result)), "110105199003071239");
        assertEquals(View.GONE, result.findViewById(R.id.bt_re_certify).getVisibility());
        assertEquals(result.getString(R.string.string_certify_success), text(result, R.id.tv_certify_result));

        click(result, R.id.iv_back);
        AppCompatActivity home = next(result);
        // Takes the latest dialog right after returning to Main and waits for it to close before
        // checking which tabs are shown.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinner.isShowing();
            }
        });
        // Main now shows HomeFragment and no longer shows the no-certification fragment.
        assertTrue(shown(home, HomeFragment.class) != null && shown(home, HasNoRecognitionFragment.class) == null);
    }

    /** S5: with no saved card images the upload sends nothing, and the spinner closes with a tip; the SDK's record stays private. */
    @Test
    public void uploadWithoutCardImagesCloses() {
        // A protobuf record is set so the result screen has something to write. The two file
        // checks after setup show that it is written under the app's files directory, not external
        // storage.
        LFProtoBufUtil.setProtoBuf("BLINK".getBytes());
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_detect_result", detected());
        // No card scan ran in this test, so no card images have been saved for the upload to send.
        bundle.putSerializable("mFrontCardViewData", new IDCardViewData("Bob Chen", "110105199003071239", null, null));
        final Activity upload = Robolectric.buildActivity(LFLivenessDetectResultActivity.class,
                new Intent().putExtra("BUNDLE", bundle)).setup().get();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "liveness/proto_buf_file").exists());
        assertTrue(new File(upload.getFilesDir(), "liveness/proto_buf_file").exists());
        // The tap starts the upload; the test waits for the spinner to close rather than for a new
        // screen, then expects the save_card_image_fail tip.
        click(upload, R.id.id_tv_restart_detect);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(upload.getString(R.string.save_card_image_fail), toast());
    }

    /** J19: an uncertified company's tab copies the address in the tip to the clipboard. */
    @Test
    public void companyCopiesCertificationAddress() {
        Fragment tab = noCertificationTab(loginAs("13700000004", "Delta123"));
        // performClick returns true only if a click listener ran.
        assertTrue(tab.getView().findViewById(R.id.bt_go_to_recognition_or_plaster).performClick());
        String tip = tab.getString(R.string.no_certify_company_tip);
        String copied = ((ClipboardManager) tab.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must be a URL that is exactly the end of the tip after its full-width
        // colon.
        assertTrue(copied.startsWith("http") && tip.endsWith("：" + copied));
        assertEquals(tab.getString(R.string.personal_success), toast());
    }

    private ScanQRCodeActivity openScanner(Activity login) {
        click(login, R.id.iv_login_scan);
        // Each call opens a new ScanQRCodeActivity from the same login screen, so each scan case
        // starts from a clean scanner.
        return next(login);
    }

    private CaptureFragment scanner(ScanQRCodeActivity scan) {
        // The capture fragment sits in the scanner's container, and the tests call its analyze
        // method directly.
        return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_scan_qr_code_container);
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes text as a 300 by 300 BitMatrix and copies it pixel by pixel: set cells become
        // black and all others white, so the decoder gets a clean, full-size code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return b;
    }

    /** The shown fragment of the given class on Main, or null. */
    private static Fragment shown(AppCompatActivity main, Class<?> cls) {
        // A fragment counts as shown only when it is added and has a view, so a removed tab or one
        // not yet created is skipped; the first match is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && f.getView() != null) return f;
        }
        return null;
    }

    private Fragment noCertificationTab(Activity main) {
        final AppCompatActivity m = (AppCompatActivity) main;
        // The tab may appear some time after Main starts, so this waits until the no-certification
        // fragment is shown before returning it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(m, HasNoRecognitionFragment.class) != null;
            }
        });
        return shown(m, HasNoRecognitionFragment.class);
    }

    /** The personal button of the no-certification tab opens the real-name check. */
    private PostRecognitionFaceActivity openCheck(Activity main) {
        assertTrue(noCertificationTab(main).getView().findViewById(R.id.bt_go_to_recognition_or_plaster).performClick());
        // next returns the activity started by that click.
        return next(main);
    }

    /**
     * Behind the licence: hands over the card as the SDK's scanner would (to LFScanIDCardResultActivity) and,
     * after the liveness screen refused with the app's message (R1), the liveness result; then uploads.
     */
    private FaceRecognitionResultActivity certify(final PostRecognitionFaceActivity check, String idNumber) {
        // Fills the transport store with the parsed front and back card plus cropped and full
        // camera images, all solid-colour JPEGs. Front and back use different greys.
        LFIntentTransportData data = LFIntentTransportData.getInstance();
        data.putData("key_card_front_data", new IDCard("Bob Chen", idNumber, null, null));
        // The back side has no text fields, only its images.
        data.putData("key_card_back_data", new IDCard(null, null, null, null));
        data.putData("key_crop_front_image", jpeg(800, 500, Color.LTGRAY));
        data.putData("key_crop_back_image", jpeg(800, 500, Color.GRAY));
        data.putData("key_camera_aperture_front_image", jpeg(1280, 800, Color.LTGRAY));
        data.putData("key_camera_aperture_back_image", jpeg(1280, 800, Color.GRAY));
        // The intent names check as its source and carries the extras the card result screen is
        // opened with.
        final Activity card = Robolectric.buildActivity(LFScanIDCardResultActivity.class, new Intent(check, LFScanIDCardResultActivity.class)
                .putExtra("key_card_result_title", "扫描结果").putExtra("key_card_result_type", 3)).setup().get();
        // Confirming finishes the card screen; the check screen's next button must then be
        // visible, showing the card was accepted.
        click(card, R.id.bt_sure);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isFinishing();
            }
        });
        assertEquals(View.VISIBLE, check.findViewById(R.id.bt_next).getVisibility());

        click(check, R.id.bt_next);
        // The liveness intent started by next is captured and a LivenessActivity is built from it.
        // Its result code and intent are then fed back to the check screen.
        Intent ask = shadowOf(check).getNextStartedActivity();
        Activity liveness = Robolectric.buildActivity(LivenessActivity.class, ask).setup().get();
        shadowOf(check).receiveResult(ask, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        // With that result, the check screen shows the SDK's initialisation failure message as a
        // toast.
        assertEquals("算法SDK初始化失败：可能是授权文件或模型路径错误，SDK权限过期，包名绑定错误", toast());

        // A successful result with a made-up detection is then delivered on the same request
        // intent, which opens the upload screen.
        shadowOf(check).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("key_detect_result", detected()));
        final Activity upload = next(check);
        click(upload, R.id.id_tv_restart_detect);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so next(upload) below can
                // still take it once the upload has started the result screen.
                Intent started = shadowOf(upload).peekNextStartedActivity();
                return started != null && started.getComponent().getClassName().equals(FaceRecognitionResultActivity.class.getName());
            }
        });
        return next(upload);
    }

    /** The liveness SDK's result: one face picture. */
    private static LFReturnResult detected() {
        // The only image result is one dark grey 480 by 640 JPEG.
        LFLivenessSDK.LFLivenessImageResult face = new LFLivenessSDK.LFLivenessImageResult();
        face.image = jpeg(480, 640, Color.DKGRAY);
        LFReturnResult result = new LFReturnResult();
        result.setImageResults(new LFLivenessSDK.LFLivenessImageResult[]{face});
        return result;
    }

    /**
     * Fills a w by h bitmap with one colour and encodes it as JPEG at quality 80. For example,
     * jpeg(800, 500, LTGRAY) produces the cropped card front.
     */
    private static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
