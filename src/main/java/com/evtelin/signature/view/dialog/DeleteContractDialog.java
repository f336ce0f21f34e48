/*
 * Asks the user to confirm deleting a contract in a centred dialog that takes 80% of the screen
 * width. Cancel only dismisses. Sure calls the listener, then dismisses.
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

public class DeleteContractDialog {

    public static void showDeleteContractDialog(Context context, OnDeleteContractListener onDeleteContractListener){
        final Dialog dialog;
        View view;
        Button bt_cancel;
        Button bt_sure;

        dialog = new Dialog(context, R.style.dialog_style);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_contract,null);
        bt_cancel = (Button)view.findViewById(R.id.bt_cancel);
        bt_sure = (Button)view.findViewById(R.id.bt_sure);
        dialog.setContentView(view);
        // Not cancelable, so the back key and taps outside the dialog do not close it. Only the
        // two buttons can.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Example: on a screen 1080 px wide, 1080 × 0.8 = 864.0, which is cast to a width of 864
        // px.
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

        // Confirming calls the listener and then closes the dialog, so one tap deletes once.
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, Sure does nothing and the dialog stays open, so Cancel is
                // then the only way to close it.
                if(onDeleteContractListener != null){
                    onDeleteContractListener.onDeleteContract();
                    dialog.dismiss();
                }
            }
        });
    }


    public interface OnDeleteContractListener{
        void onDeleteContract();
    }
}
