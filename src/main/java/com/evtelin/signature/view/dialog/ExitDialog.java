/*
 * Builds a confirmation dialog from the dialog_exit layout, centres it and sizes it to 80% of the
 * screen width, then wires its two buttons. Cancel only closes it. Sure closes it and then reports
 * to the caller through OnExitListener.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtelin.signature.R;
import com.evtelin.signature.util.ScreenUtil;

/**
 * 退出登录确认框: centred, not cancelable, 80% of the screen width. Cancel only closes it; sure
 * closes it and calls the listener.
 */
public class ExitDialog {

    public static void showExitDialog(Context context, final OnExitListener onExitListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        dialog.setContentView(view);
        // Back and outside taps cannot close it, so only its buttons end it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // For example, a 1080 px wide screen gives an 864 px wide dialog; the height follows the
        // content.
        window.setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismissed first: the listener finishes the host activity.
        view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a null listener, sure just closes the dialog like cancel.
                if (onExitListener != null) {
                    onExitListener.exit();
                }
            }
        });
    }

    public interface OnExitListener {
        void exit();
    }
}
