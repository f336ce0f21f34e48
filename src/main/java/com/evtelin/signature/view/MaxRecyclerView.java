/*
 * RecyclerView that measures its height to fit all of its content when placed inside a scrolling
 * parent.
 */
package com.evtelin.signature.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MaxRecyclerView extends RecyclerView {
    public MaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthSpec, int heightMeasureSpec)// 高度按内容完全展开
    {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec beside its two
        // mode bits, and AT_MOST lets the height grow to the items' total.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
