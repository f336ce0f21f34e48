/*
 * Lets the user design a company seal, preview it from the server and then save it as a new seal.
 * The current shape, colour and type are held in fields. Every choice or text edit sends them,
 * with the entered text, to the preview endpoint. That endpoint returns a Base64 image, which is
 * shown and also written to a local file. Tapping generate checks the seal name and asks for
 * permissions, then uploads that file. The returned path goes into a second request that creates
 * the seal record, and on success the hosting activity closes.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * The three SEAL_ fields are the shared state. Each request reads them at send time and turns them
 * into strings, so an int 2 becomes "2".
 */
public class AddCompanySealFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivPreSeal;
    private LinearLayout llBlackColor;
    private LinearLayout llBlueColor;
    private LinearLayout llRedColor;
    private FrameLayout flCircleContainer;
    private FrameLayout flOvalContainer;
    private ImageView ivChooseCircle;
    private ImageView ivChooseOval;
    private EditText etSealName;
    private EditText etCompanyName;
    private EditText etHorContent;
    private EditText etVerContent;
    /**
     * Seal shape sent as sealStyleType: 1 for circle (the default) and 2 for oval, set only by the
     * two shape containers in onClick.
     */
    private int SEAL_SHAPE = 1;
    /**
     * Seal colour sent as sealColor: 3 for black (the default), 2 for blue and 1 for red, matching
     * the three colour rows in onClick.
     */
    private int SEAL_COLOR = 3;
    /**
     * Only ever read in this class, so every request sends type "1".
     */
    private int SEAL_TYPE = 1;
    /**
     * Created lazily on the first generate tap that passes the name check, then reused for later
     * taps.
     */
    private RxPermissions rxPermissions;
    /**
     * Stored user name, read in initView with an empty-string default and used as the company
     * name.
     */
    private String USER_NAME = "";

    /**
     * Server-side path of the uploaded seal image. It is set only by a successful upload and read
     * by addCompanySeal.
     */
    private String sealPrePath = "";

    @Override
    public void initView(View view) {
        Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
        ivPreSeal = (ImageView) view.findViewById(R.id.iv_seal);
        llBlackColor = (LinearLayout) view.findViewById(R.id.ll_black_color);
        llBlueColor = (LinearLayout) view.findViewById(R.id.ll_blue_color);
        llRedColor = (LinearLayout) view.findViewById(R.id.ll_red_color);
        flCircleContainer = (FrameLayout) view.findViewById(R.id.fl_circle_container);
        flOvalContainer = (FrameLayout) view.findViewById(R.id.fl_oval_container);
        ivChooseCircle = (ImageView) view.findViewById(R.id.iv_choose_circle);
        ivChooseOval = (ImageView) view.findViewById(R.id.iv_choose_oval);
        etSealName = (EditText) view.findViewById(R.id.et_seal_name);
        etCompanyName = (EditText) view.findViewById(R.id.et_company_name);
        Button btProductCompanySeal = (Button) view.findViewById(R.id.bt_product_company_seal);
        // No key listener, no cursor and disabled together keep the user from editing this field.
        // Its text always comes from USER_NAME.
        etCompanyName.setOnKeyListener(null);
        etCompanyName.setCursorVisible(false);
        etCompanyName.setEnabled(false);
        USER_NAME = (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_NAME, "");
        etCompanyName.setText(USER_NAME);
        etHorContent = (EditText) view.findViewById(R.id.et_seal_hor_content);
        etVerContent = (EditText) view.findViewById(R.id.et_seal_ver_content);
        flCircleContainer.setOnClickListener(this);
        flOvalContainer.setOnClickListener(this);

        llBlackColor.setOnClickListener(this);
        llBlueColor.setOnClickListener(this);
        llRedColor.setOnClickListener(this);
        btProductCompanySeal.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // Every edit, including each single typed character, starts its own preview request with
        // the current shape and colour.
        etHorContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged receives the field's Editable, so this check passes on normal
                // edits, deletions included.
                if (s != null) {
                    preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                }
            }
        });
        // Same behaviour for the bottom-chord text, which is sent as bottomChordContent.
        etVerContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                }
            }
        });
    }

    @Override
    public void initData() {
        preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
    }

    /**
     * Plain factory. The fragment needs no arguments, because its state comes from views and
     * stored preferences.
     */
    public static AddCompanySealFragment newInstance() {
        return new AddCompanySealFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The chosen container gets the blue border and a visible check mark, while the other
            // container reverts to black with its mark hidden.
            case R.id.fl_circle_container:
                SEAL_SHAPE = 1;
                flCircleContainer.setBackgroundResource(R.drawable.shape_stroke_blue_border);
                flOvalContainer.setBackgroundResource(R.drawable.shape_stroke_black_border);
                ivChooseCircle.setVisibility(View.VISIBLE);
                ivChooseOval.setVisibility(View.GONE);
                preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.fl_oval_container:
                SEAL_SHAPE = 2;
                flCircleContainer.setBackgroundResource(R.drawable.shape_stroke_black_border);
                flOvalContainer.setBackgroundResource(R.drawable.shape_stroke_blue_border);
                ivChooseOval.setVisibility(View.VISIBLE);
                ivChooseCircle.setVisibility(View.GONE);
                preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            // Exactly one colour row gets the shadow background; the other two are reset to
            // transparent.
            case R.id.ll_black_color:
                llBlackColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                llBlueColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                SEAL_COLOR = 3;
                preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.ll_blue_color:
                llBlackColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                llRedColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                SEAL_COLOR = 2;
                preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.ll_red_color:
                llBlackColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueColor.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedColor.setBackgroundResource(R.drawable.shape_blue_shadow);
                SEAL_COLOR = 1;
                preViewCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                break;
            case R.id.bt_product_company_seal:
                // Removing every space means input such as "   " counts as empty. A tip is shown
                // and the break skips the upload.
                if (TextUtils.isEmpty(etSealName.getText().toString().trim().replace(" ", ""))) {
                    ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_input_seal_name), ShowTipUtil.SHORT_TIME);
                    break;
                }
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(this);
                }
                // The subscriber gets true only when all three permissions are granted. On denial
                // nothing further happens.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                // Reads back the image that saveToFile wrote from the latest
                                // successful preview. If that file is missing or empty, the tap
                                // ends silently.
                                File file = FileUtil.readImageFile("seal_image");
                                if (file != null && file.length() > 0) {
                                    postSealPicture(file);
                                }
                            }
                        });
                break;
            case R.id.bt_cancel:
                // Cancel closes the hosting activity without saving anything.
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    /**
     * Posts the current design and, on a success code, replaces the shown preview. The same image
     * is also saved, so generate uploads the seal last returned by the server.
     */
    private void preViewCompanySeal(String type, String style, String color) {
        // Spaces are removed everywhere, not only at the ends. For example, " AB C " becomes
        // "ABC". addCompanySeal applies the same rule so both requests send identical content.
        String HorContent = etHorContent.getText().toString().trim().replace(" ", "");
        String VerContent = etVerContent.getText().toString().trim().replace(" ", "");
        // Sent as shown, without the space stripping applied to the content fields.
        String companyName = etCompanyName.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("companyName", companyName);
        params.put("horizontalContent", HorContent);
        params.put("bottomChordContent", VerContent);
        params.put("type", type);
        params.put("sealStyleType", style);
        params.put("sealColor", color);
        // The server signals success through the code field matching SUCCESS. Other codes leave
        // the previous preview and file unchanged.
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.PREVIEW_SEAL, params, SealPreViewBean.class, new NetCallBack<SealPreViewBean>() {
            @Override
            public void onSucceed(SealPreViewBean data) {
                hideLoading();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.getCode())) {
                    // The data field holds the image as Base64 text, decoded with the default
                    // flags and then into a Bitmap.
                    byte[] decodedString = Base64.decode(data.getData(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    ivPreSeal.setImageBitmap(decodedByte);
                    saveToFile(decodedByte);
                }
            }

            @Override
            public void onFailure(final String error) {
                hideLoading();
            }
        });
    }

    private void saveToFile(final Bitmap bitmap) {
        // Writes on a new background thread under the name seal_image, the same name that onClick
        // reads before uploading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveImage("seal_image", bitmap);
            }
        }).start();
    }


    /**
     * First of two steps. The file is uploaded and the server returns a stored path.
     * addCompanySeal then creates the seal record that references that path.
     */
    private void postSealPicture(File mediaFile) {
        // Guards direct callers; onClick already passes only a non-empty file.
        if (mediaFile == null) return;
        Map<String, Object> params = new HashMap<>();
        // The helper sends the File object under the form key file.
        params.put("file", mediaFile);
        // On success, the data field carries the stored path that addCompanySeal needs.
        HttpUtil.getAsyncPostBodyHeadersForFile(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.SEAL_UPLOAD, params, PostSealBean.class, new NetCallBack<PostSealBean>() {
            @Override
            public void onSucceed(PostSealBean data) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.getCode())) {
                    // Must be set before addCompanySeal, which returns silently while it is
                    // empty.
                    sealPrePath = data.getData();
                    addCompanySeal(SEAL_TYPE + "", SEAL_SHAPE + "", SEAL_COLOR + "");
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
            }
        });
    }

    /**
     * Runs only after a successful upload; the blank-name check runs on the tap, before it.
     */
    private void addCompanySeal(String type, String style, String color) {
        // The text fields are read again at this point, so the record uses their values at the
        // moment the upload finishes.
        String sealName = etSealName.getText().toString().trim().replace(" ", "");
        String HorContent = etHorContent.getText().toString().trim().replace(" ", "");
        String VerContent = etVerContent.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(sealPrePath)) {
            return;
        }
        // Loading is shown only after the path check passes, and each branch of the callback hides
        // it again.
        showLoading();
        String companyName = etCompanyName.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("sealName", sealName);
        params.put("path", sealPrePath);
        params.put("companyName", companyName);
        params.put("horizontalContent", HorContent);
        params.put("bottomChordContent", VerContent);
        params.put("type", type);
        params.put("sealStyleType", style);
        params.put("sealColor", color);
        // SealPreViewBean is reused for the response; only its code is read here.
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.PRODUCT_SEAL, params, SealPreViewBean.class, new NetCallBack<SealPreViewBean>() {
            @Override
            public void onSucceed(SealPreViewBean data) {
                hideLoading();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.getCode())) {
                    // REFRESH_MY_SEAL is posted before the isAdded check, so subscribers reload
                    // their seal list even if this screen is gone.
                    EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_MY_SEAL));
                    // The seal is made even if the screen was left meanwhile: then there is nothing to close.
                    if (!isAdded()) return;
                    ShowTipUtil.showTip(getContext(), getResources().getString(R.string.add_seal_success), ShowTipUtil.SHORT_TIME);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(final String error) {
                hideLoading();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_company_seal;
    }


}
