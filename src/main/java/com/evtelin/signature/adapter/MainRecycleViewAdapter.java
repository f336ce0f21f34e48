/*
 * Fills recycler rows with an icon, a number text and a label, all read straight from OtherBean
 * entries. setData replaces the list and redraws, and the count stays zero until then.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.OtherBean;

import java.util.List;

public class MainRecycleViewAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData is called. getItemCount treats null as empty.
     */
    private List<OtherBean> otherBeanList;


    private Context mContext;
    private final LayoutInflater inflater;

    public MainRecycleViewAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, and viewType is ignored.
        View view = inflater.inflate(R.layout.item_main_other, parent, false);
        return new OtherBeanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because OtherBeanViewHolder is the only holder created.
        final OtherBeanViewHolder otherHolder = (OtherBeanViewHolder) holder;

        OtherBean otherBean = otherBeanList.get(position);

        int resDrawable = otherBean.getResDrawable();
        // The int is passed as a drawable resource id, not as a bitmap or a color.
        otherHolder.ivMainOther.setImageResource(resDrawable);

        String num = otherBean.getNum();
        // num is a String, so setText shows it as text. An int here would be taken as a string
        // resource id instead.
        otherHolder.tvMainNum.setText(num);

        String lab = otherBean.getLab();
        otherHolder.tvMainLab.setText(lab);
    }

    @Override
    public int getItemCount() {
        return otherBeanList == null ? 0 : otherBeanList.size();
    }

    public void setData(List<OtherBean> data) {
        otherBeanList = data;
        notifyDataSetChanged();
    }

    private static class OtherBeanViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMainOther;
        private TextView tvMainNum;
        private TextView tvMainLab;

        public OtherBeanViewHolder(View itemView) {
            super(itemView);
            ivMainOther = itemView.findViewById(R.id.iv_main_other);
            tvMainNum = itemView.findViewById(R.id.tv_main_num);
            tvMainLab = itemView.findViewById(R.id.tv_main_lab);
        }
    }
}
