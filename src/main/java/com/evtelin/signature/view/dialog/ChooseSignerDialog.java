/*
 * Shows a bottom sheet that lists signers and returns the user id of the tapped row. The adapter
 * renders one row per bean and shows a check icon on the row whose position equals the static
 * selectItme. The item click handler updates selectItme, calls the listener and refreshes the
 * list. Because selectItme is static, the checked row carries over from one opening of the dialog
 * to the next.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.GrantToMeUserBean;

import java.util.List;

public class ChooseSignerDialog {

    /**
     * beanList must not be null, because the adapter constructor calls size() on it before any
     * null check.
     */
    public static void showSignDialog(Context context, List<GrantToMeUserBean.DataBean> beanList, ChooseSignerListener chooseSignerListener) {
        Dialog dialog;
        View view;
        ListView lv_signer;
        TextView tv_cancel;

        dialog = new Dialog(context, R.style.dialog_style);
        view = LayoutInflater.from(context).inflate(R.layout.layout_choose_signer, null);
        lv_signer = view.findViewById(R.id.lv_signer);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        SignerAdapter signerAdapter = new SignerAdapter(context, beanList);
        lv_signer.setAdapter(signerAdapter);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // Full width, with the height fitted to the list, so the sheet sits along the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = 0;
        attributes.x = -1;
        window.setAttributes(attributes);
        // The click listeners are attached after show() but within the same main-thread call, so
        // no tap can arrive before they are set.
        dialog.show();

        lv_signer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on every tap. The selection only changes when a listener is
                // present.
                dialog.dismiss();
                if (chooseSignerListener != null) {
                    // Example: tapping row 2 sets selectItme to 2. The next time this dialog
                    // opens, row 2 shows the check, whatever list is passed in.
                    selectItme = position;
                    chooseSignerListener.OnItemClick(beanList.get(position).getUserId());
                    signerAdapter.notifyDataSetChanged();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Static, so it is shared by every adapter and outlives each dialog. It starts at 0, which
     * matches the first row.
     */
    private static int selectItme = 0;

    public interface ChooseSignerListener {
        void OnItemClick(String userId);
    }


    private static class SignerAdapter extends BaseAdapter {
        private Context mContext;
        private List<GrantToMeUserBean.DataBean> beanList;

        /**
         * Rewrites the flags on the caller's beans: only index 0 gets hasSelect true. An empty
         * list leaves nothing marked. getView reads selectItme, not this flag.
         */
        public SignerAdapter(Context mContext, List<GrantToMeUserBean.DataBean> beanList) {
            this.mContext = mContext;
            for (int i = 0; i < beanList.size(); i++) {
                GrantToMeUserBean.DataBean bean = beanList.get(i);
                if(i == 0){
                    bean.setHasSelect(true);
                }else{
                    bean.setHasSelect(false);
                }
            }
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return beanList == null ? 0 : beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;

            // Recycling: a row view is inflated and its holder cached in the tag only once. A
            // reused view gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_signer, parent, false);
                viewHolder.tvName = view.findViewById(R.id.tv_name);
                viewHolder.ivChoose = view.findViewById(R.id.iv_choose);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            GrantToMeUserBean.DataBean bean = beanList.get(position);

            viewHolder.tvName.setText(bean.getName());

            if(selectItme == position){
                viewHolder.ivChoose.setImageResource(R.drawable.icon_choose);
            }else{
                // The transparent resource clears the check icon that a recycled row may still be
                // showing from an earlier position.
                viewHolder.ivChoose.setImageResource(R.color.transparent);
            }


            return view;
        }


        private class ViewHolder {
            private TextView tvName;
            private ImageView ivChoose;
        }
    }
}
