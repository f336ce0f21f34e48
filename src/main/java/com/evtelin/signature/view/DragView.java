package com.evtelin.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.SealLocation;
import com.evtelin.signature.util.ScreenUtil;

/**
 * A seal placed on the stacked PDF pages of ShowPdfFragment, moved by its layout-param margins.
 * Its SealLocation holds the seal centre in container pixels and the 1-based page; it is kept
 * current when a drag ends. Page geometry is the fragment's: width screen - 10dp, height width * 1.417.
 */
public class DragView extends FrameLayout {
    private View rootView;
    private ImageView ivSeal;
    private String sealId;
    private SealLocation sealLocation;
    private boolean canDrag;
    private int totalPage = 1;
    private int sealWidth;
    private int pageWidth;
    private int pageHeight;
    private float lastX;
    private float lastY;

    public DragView(Context context) {
        super(context);
        sealWidth = ScreenUtil.dp2px(context, 80);
        pageWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 10);
        pageHeight = (int) (pageWidth * 1.417);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_seal, this, false);
        ivSeal = rootView.findViewById(R.id.iv_seal);
        addView(rootView, new LayoutParams(sealWidth, sealWidth));
        rootView.findViewById(R.id.fl_container).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!canDrag) {
                    return false;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the scroll view from taking over the drag.
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Kept on the pages: x in [0, pageWidth - sealW], top in [0, totalPage * pageHeight - sealW].
                        params.leftMargin = limit(params.leftMargin + (int) (event.getRawX() - lastX), pageWidth - sealWidth);
                        params.topMargin = limit(params.topMargin + (int) (event.getRawY() - lastY), totalPage * pageHeight - sealWidth);
                        setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        updateSealLocation(params);
                        break;
                    default:
                        break;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
    }

    private static int limit(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Same rule as ShowPdfFragment when a seal is added: a seal across a page break is moved fully
     * above or below it (by its centre), then the centre and page are recorded.
     */
    private void updateSealLocation(FrameLayout.LayoutParams params) {
        int page = params.topMargin / pageHeight + 1;
        int y = params.topMargin + sealWidth / 2;
        if (y > pageHeight * page - sealWidth / 2 && y < pageHeight * page + sealWidth / 2) {
            params.topMargin = y > pageHeight * page ? pageHeight * page : pageHeight * page - sealWidth;
            setLayoutParams(params);
            page = params.topMargin / pageHeight + 1;
        }
        if (sealLocation == null) {
            sealLocation = new SealLocation();
        }
        sealLocation.setX(params.leftMargin + sealWidth / 2 + "");
        sealLocation.setY(params.topMargin + sealWidth / 2 + "");
        sealLocation.setPage(page + "");
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public SealLocation getSealLocation() {
        return sealLocation;
    }

    public void setSealLocation(SealLocation sealLocation) {
        this.sealLocation = sealLocation;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setSeal(String url) {
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(ivSeal);
    }

    /**
     * Removes only the inner content; the caller takes this view out of its parent.
     */
    public void removeSeal() {
        removeView(rootView);
    }
}
