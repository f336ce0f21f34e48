/*
 * Prompts for a seal name in a small centred dialog that cannot be dismissed by the back key or
 * outside taps. Sure checks the trimmed text: if it is empty, a short tip is shown and the dialog
 * stays open. Otherwise every space is removed, the result goes to onSure() and the dialog closes.
 * Cancel closes the dialog first and then calls onCancel().
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evtelin.signature.R;
import com.evtelin.signature.util.ShowTipUtil;

public class SettingSealNameDialog {
    public interface OnSureClickListener{
        /**
         * sealName is never empty and contains no space characters.
         */
        void onSure(String sealName);
        void onCancel();
    }

    public static void showSettingDialog(Context context, OnSureClickListener mOnSureClickListener) {
        Dialog dialog;
        View view;

        EditText et_seal_name;
        Button bt_cancel;
        Button bt_sure;

        dialog = new Dialog(context, R.style.dialog_style);
        view = LayoutInflater.from(context).inflate(R.layout.layout_setting_seal_name, null);
        et_seal_name = (EditText) view.findViewById(R.id.et_seal_name);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window wraps its content in both directions, so its size comes from the layout.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = 0;
        attributes.x = -1;
        window.setAttributes(attributes);
        dialog.show();

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel() runs, so the listener sees it already
                // closed.
                dialog.dismiss();
                if (mOnSureClickListener != null) {
                    mOnSureClickListener.onCancel();
                }
            }
        });

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() removes leading and trailing whitespace. The replace below removes only
                // the space character, so inner tabs stay. Example: "  My Seal  " becomes "My
                // Seal", then "MySeal".
                String sealName = et_seal_name.getText().toString().trim();
                //去掉印章名中的所有空格
                String sealNameNoSpace = sealName.replace(" ", "");
                // Without a listener Sure does nothing at all: no tip is shown and the dialog
                // stays open.
                if (mOnSureClickListener != null) {
                    // Emptiness is judged on the trimmed text, so "   " shows the tip instead of
                    // passing an empty name.
                    if (TextUtils.isEmpty(sealName)) {
                        ShowTipUtil.showTip(context, context.getResources().getString(R.string.please_input_seal_name),ShowTipUtil.SHORT_TIME);
                    } else {
                        mOnSureClickListener.onSure(sealNameNoSpace);
                        dialog.dismiss();
                    }
                }
            }
        });
    }
}
