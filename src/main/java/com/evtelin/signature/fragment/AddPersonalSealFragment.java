/*
 * Builds a personal seal from the user's stored name. Each change of shape or color asks the
 * server for a preview, which is shown and saved as an image file. Creating the seal then runs
 * three steps in order: the saved preview file is uploaded, the returned path replaces
 * sealPrePath, and a create request sends that path with the name and the current type, shape and
 * color. Success posts a refresh event and closes the activity. sealPrePath and the three
 * selection fields are shared by the tap handlers and the network callbacks.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.evtelin.signature.util.SpManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加个人印章
 */
public class AddPersonalSealFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llBlackColor, llBlueColor, llRedColor;
    private EditText etSealName;
    private FrameLayout flChooseRect, flChooseSquare;
    private ImageView ivChooseRect, ivChooseSquare, ivPreSeal;
    /**
     * The three codes are sent to the server as decimal strings in both the preview and the create
     * request, e.g. shape 4 becomes "4".
     */
    private int SEAL_SHAPE = 4;//图片格式: 3正方形 4长方形
    private int SEAL_COLOR = 3;//印章颜色:3黑色 2蓝色 1红色
    private int SEAL_TYPE = 2;//印章种类
    /**
     * Seal text for every request. It is read once in initView from the stored user or
     * legal-person name, with "" passed as the fallback.
     */
    private String USER_NAME = "";
    private RxPermissions rxPermissions;
    /**
     * Holds the preview's Base64 image after each preview, then the server path after an upload;
     * addPersonalSeal sends nothing while it is empty.
     */
    private String sealPrePath = "";
    @Override
    public void initView(View rootView) {
        etSealName = (EditText) rootView.findViewById(R.id.et_seal_name);
        EditText etSealContent = (EditText) rootView.findViewById(R.id.et_seal_content);
        llBlackColor = (LinearLayout) rootView.findViewById(R.id.ll_black_color);
        llBlueColor = (LinearLayout) rootView.findViewById(R.id.ll_blue_color);
        llRedColor = (LinearLayout) rootView.findViewById(R.id.ll_red_color);
        Button btCancel = (Button) rootView.findViewById(R.id.bt_cancel);
        Button btProductSeal = (Button) rootView.findViewById(R.id.bt_product_personal_seal);
        ivPreSeal = (ImageView) rootView.findViewById(R.id.iv_pre_seal);
        LinearLayout llAddPersonalTip = (LinearLayout) rootView.findViewById(R.id.ll_add_personal_tip);
        llBlackColor.setOnClickListener(this);
        llBlueColor.setOnClickListener(this);
        llRedColor.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btProductSeal.setOnClickListener(this);

        // The seal text can't be edited; it shows the USER_NAME set below.
        etSealContent.setOnKeyListener(null);
        etSealContent.setCursorVisible(false);
        etSealContent.setEnabled(false);

        flChooseRect = (FrameLayout) rootView.findViewById(R.id.fl_choose_rect);
        flChooseSquare = (FrameLayout) rootView.findViewById(R.id.fl_choose_square);
        ivChooseRect = (ImageView) rootView.findViewById(R.id.iv_choose_rect);
        ivChooseSquare = (ImageView) rootView.findViewById(R.id.iv_choose_square);
        flChooseRect.setOnClickListener(this);
        flChooseSquare.setOnClickListener(this);
        //获取用户类型
        int userType = (int) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_TYPE, 0);
        // Personal users seal with their own name and the tip is hidden; any other user type seals
        // with the stored legal-person name and sees the tip.
        if (userType == AppConstant.USER_PERSON) {
            USER_NAME = (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_NAME, "");
            llAddPersonalTip.setVisibility(View.GONE);
        } else {
            USER_NAME = (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.LEG_PERSON_NAME, "");
            llAddPersonalTip.setVisibility(View.VISIBLE);
        }
        etSealContent.setText(USER_NAME);

        // Marks the rectangle as chosen, matching SEAL_SHAPE's starting value of 4, which the
        // first preview sends.
        flChooseRect.setBackgroundResource(R.drawable.shape_stroke_blue_border);
        flChooseSquare.setBackgroundResource(R.drawable.shape_stroke_black_border);
        ivChooseRect.setVisibility(View.VISIBLE);
        ivChooseSquare.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        // Paired with hideLoading in both preview callbacks, so the indicator clears whether the
        // first preview succeeds or fails.
        showLoading();
        //默认：个人 长方形 黑色
        preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
    }

    public static AddPersonalSealFragment newInstance() {
        return new AddPersonalSealFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_personal_seal;
    }

    @Override
    public void onClick(View view) {
        // Each color or shape case highlights its choice, stores the code and asks for a new
        // preview with all three current values. For example, tapping blue after square sends type
        // "2", shape "3", color "2".
        switch (view.getId()) {
            case R.id.ll_black_color:
                //选择颜色
                llBlackColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                llBlueColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                SEAL_COLOR = 3;
                preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.ll_blue_color:
                //选择颜色
                llBlackColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                llRedColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                SEAL_COLOR = 2;
                preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.ll_red_color:
                //选择颜色
                llBlackColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                SEAL_COLOR = 1;
                preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.bt_product_personal_seal:
                // Uses the same stripping as addPersonalSeal, so a name that passes here is still
                // non-empty when it is sent.
                if (TextUtils.isEmpty(etSealName.getText().toString().trim().replace(" ", ""))) {
                    ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_input_seal_name), ShowTipUtil.SHORT_TIME);
                    break;
                }
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(this);
                }
                // RxPermissions emits true only when all three permissions are granted; a refusal
                // does nothing.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                // This is the same name saveToFile writes after a preview, so the
                                // upload reads the preview image saved from the server's response.
                                File sealPersonalFile = FileUtil.readImageFile("seal_personal_image");
                                // When no preview file has been saved, no upload starts and no
                                // message is shown.
                                if (sealPersonalFile != null && sealPersonalFile.length() > 0) {
                                    postSealPicture(sealPersonalFile);
                                }
                            }
                        });
                //生成印章
                break;
            case R.id.bt_cancel:
                //取消
                getActivity().finish();
                break;
            case R.id.fl_choose_rect:
                //选择长方形
                flChooseRect.setBackgroundResource(R.drawable.shape_stroke_blue_border);
                flChooseSquare.setBackgroundResource(R.drawable.shape_stroke_black_border);
                ivChooseRect.setVisibility(View.VISIBLE);
                ivChooseSquare.setVisibility(View.GONE);
                SEAL_SHAPE = 4;
                preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.fl_choose_square:
                //选择四方形
                flChooseRect.setBackgroundResource(R.drawable.shape_stroke_black_border);
                flChooseSquare.setBackgroundResource(R.drawable.shape_stroke_blue_border);
                ivChooseRect.setVisibility(View.GONE);
                ivChooseSquare.setVisibility(View.VISIBLE);
                SEAL_SHAPE = 3;
                preViewPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
        }
    }

    /**
     * 上传获取印章路径
     */
    private void postSealPicture(File file) {
        if (file == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("file", file);
        // The upload starts without showLoading; addPersonalSeal shows it once the path is back,
        // and a failure here hides it.
        HttpUtil.getAsyncPostBodyHeadersForFile(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.SEAL_UPLOAD, map, PostSealBean.class, new NetCallBack<PostSealBean>() {
            @Override
            public void onSucceed(PostSealBean response) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    // Replaces the preview's Base64 with the server's path, which addPersonalSeal
                    // sends as "path".
                    sealPrePath = response.getData();
                    // The seal is created with the shape and color selected when the upload
                    // returns.
                    addPersonalSeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                }
            }

            @Override
            public void onFailure(String reason) {
                hideLoading();
            }
        });

    }

    /**
     * 预览图片
     */
    private void preViewPersonalSeal(String sealType, String sealShape, String sealColor) {
        // Only the text, type, shape and color are sent; the seal name plays no part in the
        // preview.
        Map<String, Object> map = new HashMap<>();
        map.put("sealTextContent", USER_NAME + "");
        map.put("type", sealType);
        map.put("sealStyleType", sealShape);
        map.put("sealColor", sealColor);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.PREVIEW_SEAL, map, SealPreViewBean.class, new NetCallBack<SealPreViewBean>() {
            @Override
            public void onSucceed(SealPreViewBean response) {
                hideLoading();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    String data = response.getData();
                    sealPrePath = data;
                    // The data is expected to be Base64 of an image; BitmapFactory returns null if
                    // the bytes don't form one.
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The bitmap is saved before display so that a later create tap can upload it.
                    saveToFile(bitmap);
                    ivPreSeal.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(String reason) {
                hideLoading();
            }
        });
    }

    //保存到内存卡
    private void saveToFile(final Bitmap bitmap) {
        // File writing runs off the main thread; a new thread starts for each preview response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveImage("seal_personal_image", bitmap);
            }
        }).start();
    }

    /**
     * 生成印章
     */
    private void addPersonalSeal(String sealType, String sealShape, String sealColor) {
        // This removes every space, not only the ends, so "My Seal" becomes "MySeal". A name of
        // only spaces is rejected on the tap, before the upload.
        String sealName = etSealName.getText().toString().trim().replace(" ", "");
        // Returns before showLoading when neither a preview nor an upload has filled sealPrePath.
        if (TextUtils.isEmpty(sealPrePath)) return;
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("sealName", sealName);
        map.put("path", sealPrePath);
        map.put("sealTextContent", USER_NAME + "");
        map.put("type", sealType);
        map.put("sealStyleType", sealShape);
        map.put("sealColor", sealColor);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.PRODUCT_SEAL, map, SealPreViewBean.class, new NetCallBack<SealPreViewBean>() {
            @Override
            public void onSucceed(SealPreViewBean response) {
                hideLoading();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    // Posted before the isAdded check, so seal lists refresh even when this screen
                    // is gone.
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

}
