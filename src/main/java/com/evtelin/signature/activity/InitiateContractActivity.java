/*
 * Holds the form for starting a contract: three dates picked through TimePickDialog, a choice
 * between ordered and unordered signing, and a horizontal strip of file previews. Tapping add file
 * opens ChooseModelActivity. Preview image Uris come back over EventBus as MessageEvents of type
 * PREVIEW_CAMERA_FILE; the subscription is made in initView and removed in onDestroy. Each event
 * appends to filePaths, hands the whole list to the adapter and scrolls to the newest item. The
 * chosen dates and order are held only in the views and the isSignUnOrder field.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.FilePreviewAdapter;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.view.dialog.TimePickDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitiateContractActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvSignEndTime;
    private ImageView ivSignOrder;
    private ImageView ivSignUnOrder;
    /**
     * False means ordered signing, which is the starting choice. Only the two signing rows change
     * it.
     */
    private boolean isSignUnOrder = false;
    private RecyclerView rvFilePreView;
    private FilePreviewAdapter filePreviewAdapter;

    /**
     * Grows by one Uri per preview event and is never cleared here, so previews build up for the
     * life of the screen.
     */
    private List<Uri> filePaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_initiate_contract;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        LinearLayout llAddFile = (LinearLayout) findViewById(R.id.ll_add_file);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        LinearLayout llSignEndTime = (LinearLayout) findViewById(R.id.ll_sign_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSignEndTime = (TextView) findViewById(R.id.tv_sign_end_time);
        LinearLayout llSignOrder = (LinearLayout) findViewById(R.id.ll_sign_order);
        LinearLayout llSignUnOrder = (LinearLayout) findViewById(R.id.ll_sign_un_order);
        llSignEndTime.setOnClickListener(this);
        llSignOrder.setOnClickListener(this);
        llSignUnOrder.setOnClickListener(this);
        ivSignOrder = (ImageView) findViewById(R.id.iv_sign_order);
        ivSignUnOrder = (ImageView) findViewById(R.id.iv_sign_un_order);
        ImageView mIvAddSignRole = (ImageView) findViewById(R.id.iv_add_sign_role);
        ImageView mIvAddCopyRole = (ImageView) findViewById(R.id.iv_add_copy_role);
        mIvAddSignRole.setOnClickListener(this);
        mIvAddCopyRole.setOnClickListener(this);
        rvFilePreView = (RecyclerView) findViewById(R.id.rv_file_preview);
        // A horizontal layout makes the previews scroll sideways in one row.
        rvFilePreView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filePreviewAdapter = new FilePreviewAdapter(this);
        rvFilePreView.setAdapter(filePreviewAdapter);
        ivBack.setOnClickListener(this);
        llAddFile.setOnClickListener(this);
        // Registering here pairs with the unregister in onDestroy. Without that unregister, the
        // bus would keep this finished activity as a subscriber.
        EventBus.getDefault().register(this);
    }

    public static void jumpToInitiateContractActivity(Context context) {
        context.startActivity(new Intent(context, InitiateContractActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_file:
                ChooseModelActivity.jumpToChooseModelActivity(this);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start_time:
                // Only the callback's second argument is shown; the time argument is not used. The
                // same holds for the end date and the sign end date below.
                TimePickDialog.showTime(this, new TimePickDialog.ChooseTimeListener() {
                    @Override
                    public void chooseTimeCallBack(String time, String data) {
                        tvStartTime.setText(data);
                    }
                });
                break;
            case R.id.tv_end_time:
                TimePickDialog.showTime(this, new TimePickDialog.ChooseTimeListener() {
                    @Override
                    public void chooseTimeCallBack(String time, String data) {
                        tvEndTime.setText(data);
                    }
                });
                break;
            case R.id.ll_sign_end_time:
                TimePickDialog.showTime(this, new TimePickDialog.ChooseTimeListener() {
                    @Override
                    public void chooseTimeCallBack(String time, String data) {
                        tvSignEndTime.setText(data);
                    }
                });
                break;
            case R.id.ll_sign_order:
                // The two signing rows act as a radio pair: each sets its own icon to chosen, sets
                // the other to not checked, and stores the choice in isSignUnOrder.
                ivSignOrder.setImageResource(R.drawable.icon_choose_seal_shape);
                ivSignUnOrder.setImageResource(R.drawable.icon_not_check);
                isSignUnOrder = false;
                break;
            case R.id.ll_sign_un_order:
                ivSignOrder.setImageResource(R.drawable.icon_not_check);
                ivSignUnOrder.setImageResource(R.drawable.icon_choose_seal_shape);
                isSignUnOrder = true;
                break;
            default:
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, whatever thread posted it, so the views
     * can be touched directly. Null events and other message types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void preViewFile(MessageEvent messageEvent) {
        if (null != messageEvent) {
            String messageType = messageEvent.getMessageType();
            if (TextUtils.equals(AppConstant.PREVIEW_CAMERA_FILE, messageType)) {
                Uri filePath = messageEvent.getFilePath();
                filePaths.add(filePath);
                // The adapter gets the full list each time and the list scrolls to the last index.
                // For example, after the third image the size is 3, so it scrolls to position 2.
                filePreviewAdapter.setData(filePaths);
                rvFilePreView.scrollToPosition(filePaths.size() - 1);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters after super.onDestroy, so the subscription ends with the activity and
        // no later event reaches its views.
        EventBus.getDefault().unregister(this);
    }
}
