/*
 * Shows the result of scanning an ID card for quick identity checks: a camera frame image, the
 * cropped card, a face region cut from the crop, and two text rows for name and number. All three
 * constructors run init, which inflates the layout and caches its child views. refreshData then
 * fills those views and, when card data is given, rebuilds the rows through initCardContent and
 * getCardItemContentView. Each cached view is null-checked before use, so a layout without a given
 * id just skips that part.
 */
package com.evtelin.signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.help.IDCardViewData;

// 快捷核身扫描身份证结果的自定义view
public class LFFrontQuickCardResultView extends LinearLayout {

    /**
     * Set once by initView from the inflated layout; they stay null if init returned early on a
     * null context.
     */
    private ImageView mIvCameraAperture,mIvCrop,mIvFace;

    private LinearLayout mCardContent;

    public LFFrontQuickCardResultView(Context context) {
        super(context);
        init(context);
    }

    public LFFrontQuickCardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LFFrontQuickCardResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // 初始化View
    private void init(Context context) {
        // With no context nothing is inflated, so every cached view stays null and refreshData
        // later has nothing to fill.
        if (context == null) return;

        // 加载布局
        View rootView = inflate(context, R.layout.layout_view_front_card_result, null);

        // The layout was inflated with a null root, so its own layout_* attributes are not
        // applied; addView gives it this LinearLayout's default parameters instead.
        addView(rootView);

        // Must run after addView, since findViewById searches this view's children.
        initView();

    }

    // 初始化基本view
    private void initView() {
        mIvCrop = findViewById(R.id.id_iv_front_card_crop);
        mIvCameraAperture = findViewById(R.id.id_iv_front_card_camera_aperture);
        mIvFace = findViewById(R.id.id_iv_front_card_face_image);

        mCardContent = findViewById(R.id.id_llyt_card_content);
    }

    // 刷新数据
    public void refreshData(IDCardViewData viewData, boolean isFrontCard, Bitmap cameraApertureBitmap, Bitmap cropBitmap){

        if (mIvCameraAperture != null){
            mIvCameraAperture.setImageBitmap(cameraApertureBitmap);
        }

        if (mIvCrop != null){
            mIvCrop.setImageBitmap(cropBitmap);
        }

        // 人脸
        if (mIvFace != null && cropBitmap != null){
            int height = cropBitmap.getHeight();
            int width = cropBitmap.getWidth();

            // Cuts a fixed region as the face: x at five eighths of the width, y at a seventh of
            // the height, a third of the width wide and three fifths of the height tall, with
            // integer division done before multiplying. For an 800×500 crop that is x 500, y 71,
            // 266 wide and 300 high, ending at 766 and 371, inside the bitmap.
            Bitmap faceBitmap = Bitmap.createBitmap(cropBitmap, width / 8 * 5, height / 7, width / 3, height / 5 *3);

            mIvFace.setImageBitmap(faceBitmap);
        }

        // 刷新卡片信息
        if (viewData != null){
            // isFrontCard only decides whether the value text is enabled in each row.
            initCardContent(viewData, cropBitmap, isFrontCard);
        }

    }

    // 刷新身份证信息
    private void initCardContent(IDCardViewData viewData, Bitmap cropBitmap, boolean isFrontCard){

        if (mCardContent == null) return;

        Bitmap imgNameBitmap = null;
        Bitmap imgIDBitmap = null;

        if (cropBitmap != null){
            Rect nameRect = viewData.getImgName();
            Rect imgIDRect = viewData.getImgID();

            // Only the right and bottom edges are checked against the crop size, with strict
            // less-than. For example, a rect from 10,20 to 210,60 on a 400×300 crop gives a 200×40
            // name image, while a rect failing the check leaves the row without an image.
            if (nameRect != null && nameRect.right < cropBitmap.getWidth()
                    && nameRect.bottom < cropBitmap.getHeight()){
                imgNameBitmap = Bitmap.createBitmap(cropBitmap, nameRect.left, nameRect.top, nameRect.right - nameRect.left,
                        nameRect.bottom - nameRect.top);
            }

            if (imgIDRect != null && imgIDRect.right < cropBitmap.getWidth()
                    && imgIDRect.bottom < cropBitmap.getHeight()){
                imgIDBitmap = Bitmap.createBitmap(cropBitmap, imgIDRect.left, imgIDRect.top, imgIDRect.right - imgIDRect.left,
                        imgIDRect.bottom - imgIDRect.top);
            }
        }

        // 添加姓名
        View nameView = getCardItemContentView("姓名", viewData.getStrName(), imgNameBitmap, null, isFrontCard);
        // The rows of an earlier refreshData call are removed first, so only this name and ID
        // pair shows.
        mCardContent.removeAllViews();
        mCardContent.addView(nameView);

        // 添加号码
        View cardIDView = getCardItemContentView("号码", viewData.getStrID(), null, imgIDBitmap, isFrontCard);
        mCardContent.addView(cardIDView);

    }

    // 获取身份证的单项信息view
    private View getCardItemContentView(String title, String value, Bitmap rightBitmap, Bitmap bottomBitmap, boolean isEnabled){

        // A fresh row view is inflated on every call, so rows are never reused between refreshes.
        View rootView = inflate(getContext(), R.layout.layout_view_quick_card_result_item, null);

        TextView mTvTitle = rootView.findViewById(R.id.id_tv_title);
        TextView mTvValue = rootView.findViewById(R.id.id_tv_content);
        ImageView mIvRight = rootView.findViewById(R.id.id_iv_right);
        ImageView mIvBottom = rootView.findViewById(R.id.id_iv_bottom);

        // The enabled state follows isFrontCard, which is passed in as isEnabled.
        mTvValue.setEnabled(isEnabled);

        if (mTvTitle != null){
            mTvTitle.setText(title);
        }

        if (mTvValue != null){
            mTvValue.setText(value);
        }

        // The image views are made visible only when a bitmap is given; otherwise they keep
        // whatever visibility the item layout sets.
        if (mIvRight != null && rightBitmap != null){
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageBitmap(rightBitmap);
        }

        if (mIvBottom != null && bottomBitmap != null){
            mIvBottom.setVisibility(VISIBLE);
            mIvBottom.setImageBitmap(bottomBitmap);
        }

        return rootView;
    }


}
