/*
 * Creates a picture seal from a gallery image. A tap on the sample image asks for storage
 * permission and opens the picker; onActivityResult passes the pick to UCrop for a square PNG
 * crop, then passes the crop to Luban for compression. The compressed file is shown in the sample
 * view and uploaded, and a successful upload stores the server path in sealPath. The create button
 * then sends the name and that path with type "4", posts a refresh event and closes the activity.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.PostSealBean;
import com.evtelin.signature.bean.SealPreViewBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加图片印章
 */
public class AddPictureSealFragment extends BaseFragment implements View.OnClickListener {

    private EditText etSealName;
    private ImageView ivSealSample;
    /**
     * Request code for the gallery pick. onActivityResult tells it apart from UCrop.REQUEST_CROP,
     * so the two must differ.
     */
    private static final int ALBUM = 2000;
    private RxPermissions rxPermissions;
    /**
     * Server path of the last uploaded picture. It is null before any upload succeeds and is
     * cleared at each new upload; while it is empty, the create button asks for a picture.
     */
    private String sealPath;
    @Override
    public void initView(View rootView) {
        ivSealSample = (ImageView) rootView.findViewById(R.id.iv_seal_sample);
        etSealName = (EditText) rootView.findViewById(R.id.et_seal_name);
        Button btCancel = (Button) rootView.findViewById(R.id.bt_cancel);
        Button btProductPictureSeal = (Button) rootView.findViewById(R.id.bt_product_picture_seal);
        ivSealSample.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btProductPictureSeal.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    public static AddPictureSealFragment newInstance() {
        return new AddPictureSealFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_picture_seal;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_seal_sample:
                //选择印章照片
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(this);
                }
                // Emits true only if both storage permissions are granted; otherwise the picker
                // does not open.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                    if (aBoolean) {
                        //调取相册选择图片
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(i, ALBUM);
                    }
                });
                break;
            case R.id.bt_cancel:
                getActivity().finish();
                break;
            case R.id.bt_product_picture_seal:
                //生成图片印章
                addPictureSeal();
                break;
        }
    }

    private void addPictureSeal() {
        // Every space is removed, not only the ends: "A B" becomes "AB", and "   " becomes empty
        // and is rejected.
        String sealName = etSealName.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(sealName)) {
            ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_input_seal_name), ShowTipUtil.SHORT_TIME);
            return;
        }
        // Stays empty until the upload of a cropped picture succeeds, and also after an upload
        // that failed without a message.
        if (TextUtils.isEmpty(sealPath)) {
            ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_add_picture_seal), ShowTipUtil.SHORT_TIME);
            return;
        }
        // hideLoading runs in both callbacks, so the indicator clears on success and on failure.
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("sealName", sealName);
        map.put("path", sealPath);
        // Fixed type for picture seals; the personal seal screen sends its SEAL_TYPE instead.
        map.put("type", "4");
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.PRODUCT_SEAL, map, SealPreViewBean.class, new NetCallBack<SealPreViewBean>() {
            @Override
            public void onSucceed(SealPreViewBean response) {
                hideLoading();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_MY_SEAL));
                    // The seal is made even if the screen was left meanwhile: then there is nothing to close.
                    if (!isAdded()) return;
                    ShowTipUtil.showTip(getContext(), getResources().getString(R.string.add_seal_success), ShowTipUtil.SHORT_TIME);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String reason) {
                hideLoading();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow is: gallery pick (ALBUM), then crop (REQUEST_CROP), then compress, then upload.
        // A crop result other than RESULT_OK (cancel or error) or a null Intent is skipped.
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // UCrop returns the destinationUri set in startUCrop, which is the cropped PNG
                    // in the cache directory.
                    final Uri resultUri = UCrop.getOutput(data);
                    luBanYaSuo(resultUri);
                }
                break;
            case ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A pick that is cancelled or returns no Intent starts no crop.
                        Uri uri = data.getData();
                        //启动组件UCrop
                        startUCrop(uri);
                    }
                }
                break;
        }
    }

    /**
     * 鲁班压缩
     */
    private void luBanYaSuo(Uri uri) {
        // Luban's ignoreBy(100) leaves images of 100 KB or less uncompressed. The result goes to
        // FileUtil.getSDCARDDir(), and the listener reports it after launch.
        Luban.with(getContext())
                .load(uri)
                .ignoreBy(100)
                .setTargetDir(FileUtil.getSDCARDDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        showLoading();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        hideLoading();
                        if (file != null) {
                            Log.i("SIGN", "===file.length==" + file.length());
                            // 使用Glide 把图片进行显示
                            Glide.with(getContext())
                                    .load(file)
                                    .centerCrop()
                                    .into(ivSealSample);
                            // The preview is shown before the upload result is known. sealPath
                            // is cleared at the upload and set again only if it succeeds.
                            postSealPicture(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // 当压缩过程出现问题时调用
                    }
                }).launch();

    }

    /**
     * 上传获取印章路径
     */
    private void postSealPicture(File file) {
        if (file == null) return;
        // An earlier picture's path no longer matches the preview.
        sealPath = null;
        Map<String, Object> map = new HashMap<>();
        map.put("file", file);
        // A failed upload leaves sealPath null with no message, so the create button then asks for
        // a picture again.
        HttpUtil.getAsyncPostBodyHeadersForFile(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.SEAL_UPLOAD, map, PostSealBean.class, new NetCallBack<PostSealBean>() {
            @Override
            public void onSucceed(PostSealBean response) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    sealPath = response.getData();
                }
            }

            @Override
            public void onFailure(String reason) {

            }
        });

    }

    /**
     * 启动UCrop图片裁剪
     */
    private void startUCrop(Uri sourceUri) {
        //设置文件保存路径
        Uri destinationUri = Uri.fromFile(new File(getContext().getCacheDir(), "myCroppedImage.png"));
        UCrop uCrop = UCrop.of(sourceUri, destinationUri);

        //设置可选参数
        UCrop.Options options = new UCrop.Options();

        //设置各标签页允许的手势
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        //设置标题栏颜色
        options.setToolbarColor(ActivityCompat.getColor( getContext(), R.color.main_blue));
        //设置状态栏颜色
        options.setStatusBarColor(ActivityCompat.getColor( getContext(), R.color.main_blue));
        //Crop之后设置返回的压缩格式 (before withOptions, which copies the options)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        uCrop.withOptions(options);
        // 设置裁剪窗口比例
        uCrop.withAspectRatio(1, 1);

        //开始裁剪
        uCrop.start( getContext(), this);
    }
}
