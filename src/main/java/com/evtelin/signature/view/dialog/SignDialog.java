/*
 * Shows a bottom sheet of contract-state filters: waiting for me, waiting for others, finished,
 * refused, overdue, revoked and drafts. Tapping a row sends the listener that row's trimmed label
 * text and a fixed key for the state, then closes the sheet. Cancel only closes it. Each row's
 * handler calls the listener before dismissing, and the sheet closes even when the listener is
 * null.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtelin.signature.R;

public class SignDialog {

    public static void showSignDialog(Context context, ChooseSignStateListener chooseSignStateListener) {
        Dialog dialog;
        View view;
        TextView tv_cancel;
        TextView tv_wait_for_me_sign; //待我签
        TextView tv_wait_for_other_sign; //待他签
        TextView tv_had_finish; //已完成
        TextView tv_had_refuse;//已拒签
        TextView tv_had_overdue;//已过期
        TextView tv_had_callback;//已撤回
        TextView tv_draft_box;//草稿箱

        // A new dialog is built on every call, and no state is kept between calls.
        dialog = new Dialog(context, R.style.dialog_style);
        view = LayoutInflater.from(context).inflate(R.layout.layout_sign_state, null);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_wait_for_me_sign = (TextView) view.findViewById(R.id.tv_wait_for_me_sign);
        tv_wait_for_other_sign = (TextView) view.findViewById(R.id.tv_wait_for_other_sign);
        tv_had_finish = (TextView) view.findViewById(R.id.tv_had_finish);
        tv_had_refuse = (TextView) view.findViewById(R.id.tv_had_refuse);
        tv_had_overdue = (TextView) view.findViewById(R.id.tv_had_overdue);
        tv_had_callback = (TextView) view.findViewById(R.id.tv_had_callback);
        tv_draft_box = (TextView) view.findViewById(R.id.tv_draft_box);

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // Full width, with the height wrapping the seven rows plus cancel, anchored to the bottom
        // of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = 0;
        attributes.x = -1;
        window.setAttributes(attributes);
        dialog.show();

        // Cancel does not notify the listener, so the caller gets no callback when the user backs
        // out.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_wait_for_me_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The label is read from the TextView at tap time, so the state string follows
                    // whatever text the layout holds. The key stays fixed.
                    chooseSignStateListener.onChooseSignListener(tv_wait_for_me_sign.getText().toString().trim(), "myself");
                }
                dialog.dismiss();
            }
        });

        tv_wait_for_other_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The "other" key is for contracts waiting on other signers.
                    chooseSignStateListener.onChooseSignListener(tv_wait_for_other_sign.getText().toString().trim(), "other");
                }
                dialog.dismiss();
            }
        });

        tv_had_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The "finish" key is for completed contracts.
                    chooseSignStateListener.onChooseSignListener(tv_had_finish.getText().toString().trim(), "finish");
                }
                dialog.dismiss();
            }
        });

        tv_had_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The "refuse" key is for contracts that were refused.
                    chooseSignStateListener.onChooseSignListener(tv_had_refuse.getText().toString().trim(), "refuse");
                }
                dialog.dismiss();
            }
        });

        tv_had_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The overdue row sends "expiry", so the key differs from the view's name.
                    chooseSignStateListener.onChooseSignListener(tv_had_overdue.getText().toString().trim(), "expiry");
                }
                dialog.dismiss();
            }
        });

        tv_had_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The callback row sends "revoke".
                    chooseSignStateListener.onChooseSignListener(tv_had_callback.getText().toString().trim(), "revoke");
                }
                dialog.dismiss();
            }
        });

        tv_draft_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseSignStateListener != null){
                    // The drafts row sends "draft".
                    chooseSignStateListener.onChooseSignListener(tv_draft_box.getText().toString().trim(), "draft");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * state is the trimmed label of the tapped row. contractType is one of the seven fixed keys.
     */
    public interface ChooseSignStateListener {
        void onChooseSignListener(String state, String contractType);
    }

}
