/*
 * Binds a list of contact beans to recycler rows that show the name, the phone or mail text and a
 * certification icon. setData replaces the list and refreshes all rows. Until it is called the
 * count is zero, so onBindViewHolder is never asked for a row.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.ContactPersonListBean;

import java.util.List;

/**
 * 显示联系人列表的adapter
 */

public class ContactsAdapter extends RecyclerView.Adapter {
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater inflater;

    private Context mContext;

    private List<ContactPersonListBean.DataBean> mData;

    public ContactsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the RecyclerView's
        // layout params while the RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_contacs, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactsViewHolder contactsHolder = (ContactsViewHolder) holder;
        ContactPersonListBean.DataBean bean = mData.get(position);

        String telOrMail = bean.getTelOrMail();
        contactsHolder.tvContactsMobile.setText(telOrMail);

        String linkUserName = bean.getLinkUserName();
        contactsHolder.tvContactsName.setText(linkUserName);

        int certification = bean.getCertification();
        // Only a certification value of 2 shows the authenticated icon. Every other value,
        // including 0 or an unknown code, shows the unauthenticated one. Both branches set an
        // image, so a recycled row never keeps the previous contact's icon.
        if (certification == 2) {
            contactsHolder.ivContactsInvalidOrNot.setImageResource(R.drawable.icon_authenticated);
        } else {
            contactsHolder.ivContactsInvalidOrNot.setImageResource(R.drawable.icon_unauthenticated);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<ContactPersonListBean.DataBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    static class ContactsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvContactsName;
        private TextView tvContactsMobile;
        private ImageView ivContactsInvalidOrNot;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            tvContactsName = itemView.findViewById(R.id.tv_contacts_name);
            tvContactsMobile = itemView.findViewById(R.id.tv_contacts_mobile);
            ivContactsInvalidOrNot = itemView.findViewById(R.id.iv_contacts_invalid_or_not);
        }
    }
}
