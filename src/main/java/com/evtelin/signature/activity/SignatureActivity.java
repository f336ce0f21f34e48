/*
 * Lets the user draw a signature, pick its ink color, and turn the drawing into a seal on the
 * server. Confirming takes the drawn bitmap and writes it to a PNG on a worker thread.
 * postDrawSeal then reads the file back and uploads it. The reply gives a path, whose query part
 * is cut off, and a dialog asks for a seal name. addSeal then registers the seal under that name
 * and path. The confirm button is the shared state that keeps this chain to one run at a time, and
 * on success a refresh event is posted and the screen closes.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.PostSealBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.SignatureView;
import com.evtelin.signature.view.dialog.SettingSealNameDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*******************************************
 *
 * 电子签名
 *
 * *****************************************/
public class SignatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drawing surface. It is cleared by the delete button and by every color change, and confirm
     * reads its bitmap.
     */
    private SignatureView signatureView;
    /**
     * Color option rows. The selected row gets the shadow background and the other two get the
     * transparent one.
     */
    private LinearLayout llBlackContainer,llBlueContainer,llRedContainer;
    private TextView tvSureDrawSign;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature;
    }
    @Override
    protected void initView() {
        signatureView = (SignatureView) findViewById(R.id.signature_view);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        llBlackContainer = (LinearLayout) findViewById(R.id.ll_black_container);
        llBlueContainer = (LinearLayout) findViewById(R.id.ll_blue_container);
        llRedContainer = (LinearLayout) findViewById(R.id.ll_red_container);
        llBlackContainer.setOnClickListener(this);
        llBlueContainer.setOnClickListener(this);
        llRedContainer.setOnClickListener(this);
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvSureDrawSign = (TextView) findViewById(R.id.tv_sure_to_draw_sign);
        ivDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSureDrawSign.setOnClickListener(this);
    }
    @Override
    protected void initData() {
    }
    /**
     * Starts this screen from any Context. No extras are passed, since the screen needs no input.
     */
    public static void jumpToSignatureActivity(Context context){
        context.startActivity(new Intent(context,SignatureActivity.class));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                if (signatureView!=null){
                    signatureView.clear();
                }
                break;
            case R.id.ll_black_container:
                if(signatureView!=null){
                    // Picking a color clears the pad first, so a signature is never drawn in more
                    // than one ink.
                    signatureView.clear();
                    signatureView.setPaintColor(Color.BLACK);
                }
                // Only the chosen row is highlighted. For example, picking black gives black the
                // shadow shape and sets blue and red back to transparent.
                llBlackContainer.setBackgroundResource(R.drawable.shape_blue_shadow);
                llBlueContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                break;
            case R.id.ll_blue_container:
                if(signatureView!=null){
                    signatureView.clear();
                    signatureView.setPaintColor(Color.BLUE);
                }
                llBlackContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueContainer.setBackgroundResource(R.drawable.shape_blue_shadow);
                llRedContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                break;
            case R.id.ll_red_container:
                if(signatureView!=null){
                    signatureView.clear();
                    signatureView.setPaintColor(Color.RED);
                }
                llBlackContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                llBlueContainer.setBackgroundResource(R.drawable.shape_transparent_bg);
                llRedContainer.setBackgroundResource(R.drawable.shape_blue_shadow);
                break;
            case R.id.tv_sure_to_draw_sign:
                if (signatureView!=null){
                    // The button stays disabled while the save, upload and naming chain runs, so a
                    // second tap cannot start another upload. It is re-enabled on no drawing, on a
                    // failed save, a missing file, upload failure, a non-success code, dialog cancel
                    // and any add-seal reply.
                    tvSureDrawSign.setEnabled(false);
                    // A null bitmap is taken to mean nothing was drawn. A tip asks the user to
                    // draw and the button is freed at once.
                    Bitmap signatureBitmap = signatureView.getSignatureBitmap();
                    if (signatureBitmap==null){
                        tvSureDrawSign.setEnabled(true);
                        ShowTipUtil.showTip(SignatureActivity.this,getResources().getString(R.string.please_draw), ShowTipUtil.SHORT_TIME);
                        return;
                    }
                    // Writing the file runs off the UI thread, and postDrawSeal is then called
                    // from this worker thread. The failure branch goes through enableSure because
                    // views may only be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This name must match the one postDrawSeal reads, since the two steps
                            // pass the image only through this file.
                            if(FileUtil.saveImage("signature_map.png",signatureBitmap)){
                                postDrawSeal();
                            }else {
                                enableSure();
                            }
                        }
                    }).start();
                }
                break;
                default:
                    break;
        }
    }
    /**
     * Reads back the saved PNG and sends it under the key "file". A missing or zero-length file
     * ends the chain here and frees the button.
     */
    private void postDrawSeal(){
        File file = FileUtil.readImageFile("signature_map.png");
        if (file==null||file.length()==0){
            enableSure();
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("file",file);
        HttpUtil.getAsyncPostBodyHeadersForFile(SignatureActivity.this, OkHttpConfig.BASE_URL+OkHttpConfig.SEAL_UPLOAD, map, PostSealBean.class, new NetCallBack<PostSealBean>() {
            @Override
            public void onSucceed(PostSealBean requestBean) {
                // Only the success code moves on to naming. The data is a path with a query, cut
                // at the last question mark: for example "/seal/a.png?t=1" becomes "/seal/a.png".
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS,requestBean.getCode())){
                    String realSealPath = requestBean.getData();
                    int endIndex = realSealPath.lastIndexOf("?");
                    String realPath = realSealPath.substring(0, endIndex);
                    showSettingSealNameDialog(realPath);
                }else {
                    tvSureDrawSign.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String errorType) {
                tvSureDrawSign.setEnabled(true);
            }
        });
    }
    /** Runs on the save thread too, so the button is enabled on the UI thread. */
    private void enableSure(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSureDrawSign.setEnabled(true);
            }
        });
    }
    /**
     * 显示设置章名称对话框
     */
    private void showSettingSealNameDialog(final String realPath){
        // Confirming the dialog passes the entered name and the trimmed path to addSeal.
        // Cancelling only frees the button, so the user can confirm again.
        SettingSealNameDialog.showSettingDialog(SignatureActivity.this, new SettingSealNameDialog.OnSureClickListener() {
            @Override
            public void onSure(String sealName) {
                addSeal(realPath,sealName);
            }

            @Override
            public void onCancel() {
                tvSureDrawSign.setEnabled(true);
            }
        });
    }
    /**
     * 新增印章
     */
    private void addSeal(final String realPath,final String sealName){
        // Registers the uploaded image as a seal, sending the chosen name, the trimmed path and
        // the type OkHttpConfig.DRAW_SEAL.
        Map<String,Object> map = new HashMap<>();
        map.put("sealName",sealName);
        map.put("path",realPath);
        map.put("type", OkHttpConfig.DRAW_SEAL);
        HttpUtil.getAsyncPostBodyWithCommonHeads(SignatureActivity.this, OkHttpConfig.BASE_URL+OkHttpConfig.SEAL_ADD, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean requestBean) {
                // The button is freed for any reply. A non-success code therefore leaves the user
                // on this screen, free to confirm again, with no tip shown.
                tvSureDrawSign.setEnabled(true);
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS,requestBean.code)){
                    ShowTipUtil.showTip(SignatureActivity.this,getResources().getString(R.string.add_draw_sign_success), ShowTipUtil.SHORT_TIME);
                    // Posted on the default EventBus before finish(), so subscribers elsewhere can
                    // react to the newly added seal.
                    EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_MY_SEAL));
                    tvSureDrawSign.setEnabled(true);
                    finish();
                }
            }

            @Override
            public void onFailure(String errorType) {
                tvSureDrawSign.setEnabled(true);
            }
        });
    }

}
