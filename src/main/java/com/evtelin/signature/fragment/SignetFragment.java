/*
 * Shows a layout with one button that opens SignatureActivity; nothing is loaded, so initData is
 * empty.
 */
package com.evtelin.signature.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evtelin.signature.R;
import com.evtelin.signature.activity.SignatureActivity;

public class SignetFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signet;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        Button bt = (Button) view.findViewById(R.id.bt_jump);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain explicit Intent with no extras; a new activity starts on each tap.
                Intent intent = new Intent(getContext(), SignatureActivity.class);
                startActivity(intent);
            }
        });
    }

    public static SignetFragment newInstance() {
        return new SignetFragment();
    }
}
