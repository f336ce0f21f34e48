/*
 * Lets the user take a photo and crop it, then hands the result to another screen. Tapping the
 * take-photo row asks for camera and storage permissions through RxPermissions, then starts the
 * camera writing into a new file whose URI is kept in contentUri. The camera result starts a UCrop
 * session on that URI, with the output in the cache directory. The crop result is posted as a
 * PREVIEW_CAMERA_FILE MessageEvent on EventBus, and then the screen finishes.
 */
package com.evtelin.signature.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.util.FileUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ChooseModelActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_FROM_FILE = 1;
    private static final int CHOOSE_FROM_CAMERA = 2;
    /**
     * Holds the camera output location between launching the camera and its result, because the
     * photo is written there and not returned in the result Intent. It is kept in the saved state,
     * as the system may recreate this screen while the camera is in front.
     */
    private Uri contentUri;
    /**
     * Made on the first photo tap and reused for later taps.
     */
    private RxPermissions rxPermissions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_model;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        LinearLayout  llFileAera = findViewById(R.id.ll_nativity_file),
                llTakePhotoAera = findViewById(R.id.ll_take_photo_post),
                llHousing = findViewById(R.id.ll_housing_contract),
                llLoanContract = findViewById(R.id.ll_loan_contract),
                llLabourContract = findViewById(R.id.ll_labour_container),
                llBusinessContract = findViewById(R.id.ll_business_container);
        llFileAera.setOnClickListener(this);
        llTakePhotoAera.setOnClickListener(this);
        llHousing.setOnClickListener(this);
        llLoanContract.setOnClickListener(this);
        llLabourContract.setOnClickListener(this);
        llBusinessContract.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving and restoring under the same key lets onActivityResult still find the camera
        // output after the screen is recreated.
        outState.putParcelable("contentUri", contentUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contentUri = savedInstanceState.getParcelable("contentUri");
    }

    public static void jumpToChooseModelActivity(Context context) {
        Intent intent = new Intent(context, ChooseModelActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_take_photo_post:
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(ChooseModelActivity.this);
                }
                // The subscriber gets true only when all three permissions are granted; otherwise
                // the tap does nothing.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                chooseFromCamera();
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void chooseFromCamera() {
        // The name starts with the current time in milliseconds, so each capture gets its own
        // file, e.g. 123456789---camera.png.
        File file = FileUtil.createFile(ChooseModelActivity.this, System.currentTimeMillis() + "---camera.png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Asks the camera app not to put a bitmap in the result, since the photo is read from
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(ChooseModelActivity.this, "com.evtelin.signature.fileProvider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            contentUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        startActivityForResult(intent, CHOOSE_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_FROM_CAMERA:
                // A cancelled capture returns another result code and leaves the screen as it is.
                if (resultCode == Activity.RESULT_OK) {
                    //获得了照片地址，打开有关照片的intent，传递参数
                    Log.i("SIGN", "相机：======" + resultCode + "=======" + contentUri);
                    startUCrop(contentUri);
                }
                break;
            case UCrop.REQUEST_CROP:
                // A cancelled crop fails this check, so the user stays on this screen to try
                // again.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    Log.i("SIGN", "相机：====裁剪后==" + resultCode + "=======" + resultUri);
                    if (resultUri != null) {
                        MessageEvent messageEvent = new MessageEvent(AppConstant.PREVIEW_CAMERA_FILE);
                        messageEvent.setFilePath(resultUri);
                        // Posting before finish hands the cropped image URI to whichever EventBus
                        // subscriber handles PREVIEW_CAMERA_FILE.
                        EventBus.getDefault().post(messageEvent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startUCrop(Uri sourceUri) {
        // The target reuses the last path segment of the source, slash included, e.g.
        // ".../123---camera.png" gives "/123---camera.png". File resolves that as a child of the
        // cache directory.
        String lastPath = "";
        if (sourceUri != null) {
            String path = sourceUri.toString();
            lastPath = path.substring(path.lastIndexOf("/"));
        }
        Uri targetUri = Uri.fromFile(new File(getCacheDir(), lastPath));
        UCrop uCrop = UCrop.of(sourceUri, targetUri);
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.main_blue));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.main_blue));
        options.setHideBottomControls(true);
        // PNG is lossless, so the quality of 100 set below doesn't change the saved image.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setShowCropFrame(false);
        options.setToolbarTitle("预览");
        options.setShowCropGrid(false);
        options.setCompressionQuality(100);
        uCrop.withOptions(options);
        // UCrop starts its own activity with REQUEST_CROP, so its result comes back through
        // onActivityResult.
        uCrop.start(ChooseModelActivity.this);
    }

}
