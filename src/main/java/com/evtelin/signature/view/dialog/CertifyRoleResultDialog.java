/*
 * Shows a full-screen result page for a certification attempt, in one of two forms built from the
 * same layout: success, with the retry button hidden, and failure, with the retry button shown.
 * Each static method inflates a new dialog, sets the icon and text for its outcome, wires the
 * buttons to the listener passed in, sizes the window and shows it. Taps are only forwarded to the
 * listener. Nothing here dismisses either dialog, and the dialog object is never handed to the
 * listener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;

public class CertifyRoleResultDialog {
    public OnCertifyFailListener mOnCertifyFailListener;
    public OnCertifySuccessListener mOnCertifySuccessListener;

    /**
     * Builds and shows the success form. Only the back area is wired, and it calls back() on the
     * listener.
     */
    public static void showSuccessDialog(Context context, OnCertifySuccessListener onCertifySuccessListener){
        final Dialog dialog;
        View view;
        LinearLayout ll_back;
        ImageView icon_result;
        TextView tv_result;
        Button bt_re_certify;

        dialog = new Dialog(context, R.style.dialog_certify_style);
        // Both methods inflate this same layout, so each one must set the retry button's
        // visibility, icon and text itself.
        view = LayoutInflater.from(context).inflate(R.layout.activity_certify_result,null);
        ll_back = (LinearLayout)view.findViewById(R.id.ll_back);
        icon_result = (ImageView)view.findViewById(R.id.iv_certify_result);
        tv_result = (TextView)view.findViewById(R.id.tv_certify_result);
        bt_re_certify = (Button)view.findViewById(R.id.bt_re_certify);
        // GONE hides the retry button and also frees its space in the layout, so the success form
        // has no empty gap where the button would be.
        bt_re_certify.setVisibility(View.GONE);
        icon_result.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_certify_success));
        tv_result.setText(context.getResources().getString(R.string.string_certify_success));

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap is ignored, and the dialog stays on screen.
                if(onCertifySuccessListener != null){
                    onCertifySuccessListener.back();
                }
            }
        });

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // With MATCH_PARENT in both directions and gravity BOTTOM, the dialog covers the whole
        // screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = -1;
        attributes.x = -1;
        // setAttributes applies the changed offsets to the window before show() is called.
        window.setAttributes(attributes);
        dialog.show();
    }

    public interface OnCertifySuccessListener{
        void back();
    }


    /**
     * Builds and shows the failure form. Both the retry button and the back area are wired to the
     * listener.
     */
    public static void showFailDialog(Context context, OnCertifyFailListener onCertifyFailListener){
        final Dialog dialog;
        View view;
        LinearLayout ll_back;
        Button bt_re_certify;
        ImageView icon_result;
        TextView tv_result;

        dialog = new Dialog(context, R.style.dialog_certify_style);
        view = LayoutInflater.from(context).inflate(R.layout.activity_certify_result,null);
        ll_back = (LinearLayout)view.findViewById(R.id.ll_back);
        icon_result = (ImageView)view.findViewById(R.id.iv_certify_result);
        tv_result = (TextView)view.findViewById(R.id.tv_certify_result);
        bt_re_certify = (Button)view.findViewById(R.id.bt_re_certify);
        // This is set explicitly because the layout is shared with the success form.
        bt_re_certify.setVisibility(View.VISIBLE);
        icon_result.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_certify_fail));
        tv_result.setText(context.getResources().getString(R.string.string_certify_fail));


        // Retry only calls reCertify(). The failure dialog stays open unless the listener's own
        // code closes the screen.
        bt_re_certify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCertifyFailListener != null){
                    onCertifyFailListener.reCertify();
                }
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCertifyFailListener != null){
                    onCertifyFailListener.back();
                }
            }
        });

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = -1;
        attributes.x = -1;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * The failure form needs both callbacks, while the success form uses only back().
     */
    public interface OnCertifyFailListener{
        void reCertify();
        void back();
    }

}
