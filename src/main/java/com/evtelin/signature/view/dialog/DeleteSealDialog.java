/*
 * Asks the user to confirm deleting a seal. The dialog is centred, 80% of the screen width, and
 * can only be closed with its buttons. Cancel just dismisses it. Sure calls onDeleteSeal() and
 * then dismisses.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evtelin.signature.R;
import com.evtelin.signature.util.ScreenUtil;

public class DeleteSealDialog {

    public static void showDeleteSealDialog(Context context, OnDeleteSealListener onDeleteSealListener){
        final Dialog dialog;
        View view;
        Button bt_cancel;
        Button bt_sure;

        dialog = new Dialog(context, R.style.dialog_style);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_seal,null);
        bt_cancel = (Button)view.findViewById(R.id.bt_cancel);
        bt_sure = (Button)view.findViewById(R.id.bt_sure);

        dialog.setContentView(view);
        // Back presses and outside taps are ignored, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The width is 80% of the screen, truncated to whole pixels. The height wraps the content.
        window.setLayout((int)(ScreenUtil.getScreenWidth(context)* 0.8),WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = 0;
        attributes.x = -1;
        window.setAttributes(attributes);
        dialog.show();

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only closes after the callback returns, and only when a listener is
                // present. Otherwise Sure has no effect.
                if(onDeleteSealListener != null){
                    onDeleteSealListener.onDeleteSeal();
                    dialog.dismiss();
                }
            }
        });
    }

    public interface OnDeleteSealListener{
        void onDeleteSeal();
    }
}
