/*
 * Shows a centred loading indicator dialog with the dialog_loading layout. It dismisses itself
 * when its window is detached.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evtelin.signature.R;

/**
 * 加载显示的Dialog
 */
public class LoadingDialog extends Dialog{

    public LoadingDialog(@NonNull Context context) {
        // The 0 passed here has no effect, because the next constructor ignores themeResId.
        this(context,0);
    }

    protected LoadingDialog(@NonNull Context context, int themeResId) {
        // The dialog_loading style is always applied, whatever theme id the caller passes.
        super(context, R.style.dialog_loading);
        initView(context);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // This path uses the default dialog theme instead of dialog_loading, with the caller's
        // cancelable flag and cancel listener.
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Called from the constructors, so the content view and centre gravity are set before the
     * dialog is first shown.
     */
    public void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null,false);
        this.setContentView(view);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }

    /**
     * 从窗口移除时关闭对话框
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismiss();
    }
}
