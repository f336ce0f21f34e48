/*
 * Lays out a document page image, a strip for dragged seals and a white margin in one horizontal
 * row. The constructor builds the row once, sized from the screen. setPdfPicture loads the page
 * through Glide, and addQiFSeal adds a QiFDragView into the seal strip and wires its delete
 * button. Callers reach the strip through getFrameLayoutQiFengContainer to read back the seals
 * placed in it.
 */
package com.evtelin.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evtelin.signature.R;
import com.evtelin.signature.util.ScreenUtil;

public class MyScrollView extends LinearLayout {

    private int pageWidth;
    private int pageHeight;
    private ImageView ivPdf;
    private LinearLayout viewContainer;

    private int startX;
    private int startY;
    private FrameLayout frameLayoutQiFengContainer;

    public FrameLayout getFrameLayoutQiFengContainer() {
        if (frameLayoutQiFengContainer == null) {
            return null;
        }
        return frameLayoutQiFengContainer;
    }

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {

        // The page size is the screen width less 10dp by the screen height less 130dp; QiFDragView
        // uses the same height to clamp drags.
        pageWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 10);
        pageHeight = ScreenUtil.getSccrenHeight(getContext()) - ScreenUtil.dp2px(getContext(), 130);

        setOrientation(HORIZONTAL);

        // Inflated with attachToRoot false so that it can be added below with explicit parameters.
        viewContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_scroll_view, this, false);
        viewContainer.setOrientation(HORIZONTAL);
        ivPdf = new ImageView(getContext());
        // FIT_XY stretches the page image to fill pageWidth×pageHeight whatever its aspect ratio.
        ivPdf.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams pdfLParams = new LayoutParams(pageWidth, pageHeight);
        viewContainer.addView(ivPdf, pdfLParams);

        frameLayoutQiFengContainer = new FrameLayout(getContext());
        frameLayoutQiFengContainer.setBackgroundResource(R.drawable.icon_qi_feng_bg);
        LinearLayoutCompat.LayoutParams lParams = new LinearLayoutCompat.LayoutParams(ScreenUtil.dp2px(getContext(), 100), pageHeight);
        viewContainer.addView(frameLayoutQiFengContainer, lParams);

        FrameLayout below = new FrameLayout(getContext());
        below.setBackgroundResource(R.color.white);
        LinearLayoutCompat.LayoutParams belowParams = new LinearLayoutCompat.LayoutParams(ScreenUtil.dp2px(getContext(), 40), pageHeight);
        viewContainer.addView(below, belowParams);

        // The extra 140dp is the 100dp seal strip plus the 40dp white strip, so the container is
        // as wide as its three children. For example, at 1080px screen width and 3x density the
        // page is 1050px and the container 1470px.
        LinearLayoutCompat.LayoutParams containerParams = new LinearLayoutCompat.LayoutParams(pageWidth + ScreenUtil.dp2px(getContext(), 140), pageHeight);
        addView(viewContainer, containerParams);

    }

    public void setPdfPicture(String imagePath) {
        Log.i("SIGN", "pdf======" + imagePath);
        if (ivPdf != null) {
            Glide.with(getContext()).load(imagePath).into(ivPdf);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addQiFSeal(String sealPath, String sealId) {
        QiFDragView qiFDragView = new QiFDragView(getContext());
        // Each seal starts as an 80dp square placed 100dp down and 10dp in; QiFDragView's initial
        // center Y assumes this same 100dp top margin.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ScreenUtil.dp2px(getContext(), 80), ScreenUtil.dp2px(getContext(), 80));
        rootParams.topMargin = ScreenUtil.dp2px(getContext(), 100);
        rootParams.leftMargin = ScreenUtil.dp2px(getContext(), 10);

        qiFDragView.setLayoutParams(rootParams);
        qiFDragView.setSeal(sealPath);
        qiFDragView.setSealId(sealId);
        frameLayoutQiFengContainer.addView(qiFDragView, rootParams);

        // Each seal gets its own handler. It first empties the drag view's content and then
        // removes the drag view itself from the strip.
        qiFDragView.findViewById(R.id.iv_delete_seal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qiFDragView.removeSeal();
                frameLayoutQiFengContainer.removeView(qiFDragView);
            }
        });
    }

}
