/*
 * A seal image that the user drags up and down inside its parent FrameLayout, with a delete
 * button. Touches on the inner container change this view's own top margin, clamped to the page
 * height. Lifting the finger stores the seal's center Y as a string, which callers read through
 * getSealCenterY. The constructor sets an initial center matching the default placement
 * MyScrollView uses. setSeal loads the image, and removeSeal empties the view.
 */
package com.evtelin.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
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

public class QiFDragView extends FrameLayout {

    private String sealPath;
    private ImageView imageView;
    private View rootView;
    private ImageView ivDelete;
    private FrameLayout flContainer;
    private RequestOptions requestOptions;
    private int startX;
    private int startY;
    private SealLocation sealLocation;
    private String sealId;

    public void setSealLocation(SealLocation sealLocation) {
        this.sealLocation = sealLocation;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    /**
     * Returns null only when the inflated layout has no container; otherwise it returns whatever
     * was last passed to setSealLocation, possibly null.
     */
    public SealLocation getSealLocation() {
        if (flContainer == null) {
            return null;
        }
        return sealLocation;
    }

    public QiFDragView(@NonNull Context context) {
        this(context, null);
    }

    public QiFDragView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QiFDragView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        // Set after initView, but it is read only inside the touch listener, which cannot fire
        // before construction ends. It uses the same page height as MyScrollView.
        pageHeight = ScreenUtil.getSccrenHeight(getContext()) - ScreenUtil.dp2px(getContext(), 130);
        sealWidth = ScreenUtil.dp2px(context, 80);
        // The int sum is computed first and then turned into a string: half the 80dp seal plus a
        // 100dp top margin, e.g. 120 + 300 gives "420" px at 3x density.
        sealCenterY = sealWidth / 2 + ScreenUtil.dp2px(getContext(), 100) + "";
        setSealCenterY(sealCenterY);
    }

    private double pageHeight;
    private int sealWidth;
    private String sealCenterY;


    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_seal, this, false);
        imageView = rootView.findViewById(R.id.iv_seal);
        ivDelete = rootView.findViewById(R.id.iv_delete_seal);
        flContainer = rootView.findViewById(R.id.fl_container);
        addView(rootView);

        // The listener sits on the inner container but moves this whole view by editing its own
        // layout parameters, which must be FrameLayout parameters for the casts below.
        flContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops parents such as a scroll view from taking over the gesture
                        // mid-drag.
                        requestDisallowInterceptTouchEvent(true);
                        // Coordinates are relative to the container, which moves with the view, so
                        // startY marks the grab point inside the seal.
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int y = (int) event.getY();
                        int dy = y - startY;

                        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                        Log.i("SIGN", "=====移动===" + y + "=====" + dy + "======" + frameLayoutParams.topMargin);
                        // 只做纵向拖动，并限制在页面范围内
                        frameLayoutParams.topMargin = startY + dy - (startY - frameLayoutParams.topMargin);
                        frameLayoutParams.leftMargin = ScreenUtil.dp2px(getContext(), 10);
                        frameLayoutParams.rightMargin = getWidth();
                        if (frameLayoutParams.topMargin < 0) {
                            frameLayoutParams.topMargin = 0;
                        }
                        // The lower clamp applies only while moving down and keeps the 80dp seal's
                        // bottom at the page height; e.g. a 2000px page and a 240px seal cap the
                        // top margin at 1760.
                        if (frameLayoutParams.topMargin >= pageHeight - ScreenUtil.dp2px(getContext(), 80) && dy > 0) {
                            frameLayoutParams.topMargin = (int) (pageHeight - ScreenUtil.dp2px(getContext(), 80));
                        }
                        frameLayoutParams.bottomMargin = frameLayoutParams.topMargin + ScreenUtil.dp2px(getContext(), 80);

                        Log.i("SIGN", "===sealDefault====" + frameLayoutParams.leftMargin + "=====" + frameLayoutParams.rightMargin +
                                "===" + frameLayoutParams.topMargin + "===" + frameLayoutParams.bottomMargin + "===" + pageHeight);
                        setLayoutParams(frameLayoutParams);

                        break;
                    case MotionEvent.ACTION_UP:
                        FrameLayout.LayoutParams upParams = (FrameLayout.LayoutParams) getLayoutParams();

                        Log.i("SIGN", "抬起手：" + upParams.topMargin + "====" + sealWidth / 2 + "=====" + pageHeight);

                        // The center Y is recorded only on release, as the top margin plus half
                        // the seal width; e.g. a top of 1760 plus 120 gives "1880".
                        setSealCenterY(upParams.topMargin + sealWidth / 2 + "");
                        startY = (int) event.getY();
                        break;
                }
                // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
                return true;
            }
        });
    }


    public String getSealCenterY() {
        return sealCenterY;
    }

    public void setSealCenterY(String sealCenterY) {
        this.sealCenterY = sealCenterY;
    }

    public String getSealPath() {
        return sealPath;
    }

    public void setSeal(String sealPath) {
        this.sealPath = sealPath;
        if (imageView != null) {
            if (requestOptions == null) {
                requestOptions = new RequestOptions();
                requestOptions.fitCenter();
            }
            // Disk caching is set on every call on the shared options object, which keeps the
            // fitCenter set on the first call.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext()).load(sealPath).apply(requestOptions).into(imageView);
        }
    }

    public void removeSeal() {
        if (rootView != null) {
            // Only the inflated content is removed; the empty view stays in its parent until the
            // caller removes it, as MyScrollView's delete handler does.
            removeView(rootView);
        }
    }
}
