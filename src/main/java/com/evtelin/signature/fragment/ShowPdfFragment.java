/*
 * Shows a PDF as a vertical column of page images fetched from the server, lets the user place
 * seals on those pages, and turns the placed seals into page-relative coordinates for upload.
 * initView reads the arguments and sizes every page as pageWidth × pageHeight, so a screen y
 * belongs to page y / pageHeight + 1. Loading starts in initData or setUserVisibleHint depending
 * on pdf_tag. Seals arrive as EventBus ADD_SEAL events that only the instance with the matching
 * tag handles, in one of three modes: fixed slots, the cross-page view, or freely placed seals.
 * getSignatureListBean later reads the seal container's children back into a PostSignBean. Hiding
 * the cross-page view slices each of its seals on a worker pool and posts the slices to the
 * handler, which draws them on every page.
 */
package com.evtelin.signature.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.PdfImageBean;
import com.evtelin.signature.bean.PostSignBean;
import com.evtelin.signature.bean.QiFSplitBean;
import com.evtelin.signature.bean.SealBean;
import com.evtelin.signature.bean.SealLocation;
import com.evtelin.signature.bean.SignLocationBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ScreenUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.DragView;
import com.evtelin.signature.view.MyScrollView;
import com.evtelin.signature.view.QiFDragView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages are laid out top to bottom with no gap, so page n covers screen y from pageHeight*(n-1) up
 * to pageHeight*n; every seal position here is read or written in that coordinate system.
 */
public class ShowPdfFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llPdfContainer;
    private FrameLayout flSealContainer;
    /**
     * Together with pdfLocation this selects the mode: pdfLocation == 1 with pdfStatus == 7 uses
     * fixed seal slots, pdfLocation != 1 with pdfStatus == 7 shows the cross-page toggle.
     */
    private int pdfStatus;
    private String fileName, pdfPath;
    /**
     * Set in initView before anything else reads them; all seal coordinates are divided by these
     * values to normalise them to the range 0..1 within a page.
     */
    private int pageWidth, pageHeight;
    private String fileId;
    /**
     * Stays 0 until the page list arrives, and the scroll loader returns early while it is 0.
     */
    private int totalPage = 0;
    private RequestOptions requestOptions;
    private NestedScrollView nestedScrollView;
    /**
     * Kept up to date by the scroll listener and used to drop a new free seal into the middle of
     * the visible page.
     */
    private int scrollY = 0;
    /**
     * Compared with the tag of each incoming SealBean so that only the matching instance reacts.
     * "0" loads its pages in initData, and any other tag waits for setUserVisibleHint.
     */
    private String pdf_tag;
    private Button btChangeQiFengOrSignerPager;
    private MyScrollView myQiFeng;
    private boolean isQiFeng = false;
    private List<String> pdfPathList;
    private ObjectAnimator alphaShowAnimator, alphaHideAnimator;
    private ThreadPoolExecutor threadPool;
    /**
     * hasInit tells setUserVisibleHint that the views exist; hasLoadData makes the page request
     * run at most once for this instance.
     */
    private boolean hasInit = false;
    private boolean hasLoadData = false;
    /**
     * Counts free-mode DragViews only: incremented on add, decremented by their delete icon, and
     * checked against the cap of ten.
     */
    private int sealCount = 0;
    /**
     * Height of the cross-page view (screen height minus 130dp); cross-page seal centres are
     * measured in it and divided by it.
     */
    private int qiFPageHeight;
    private String signBaseId, signatureId;
    private int pdfLocation;
    /**
     * Normalised seal slots for the fixed mode. The lookups map container child k to item k - 2,
     * so they expect two children in front of the placeholders.
     */
    private List<ContractListBean.DataBean.ListBean.FileListBean.LocationsBean> locationsBeanList;
    private RelativeLayout rlQPreviewContainer;
    /**
     * 80dp in pixels, used as both sides of every seal image and as the offset from a seal's
     * centre to its top-left corner.
     */
    private int sealWidth;
    /**
     * The message code the worker tasks use to hand a sliced seal bitmap back to the main thread.
     */
    private final int TRANSFORM_SEAL_TOBITMAP = 8888;

    /**
     * Built on the main thread, so handleMessage runs there and may touch views. Each message
     * carries one sliced seal and adds one copy of it to every page of the preview container.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TRANSFORM_SEAL_TOBITMAP) {
                QiFSplitBean qiFSplitBean = (QiFSplitBean) msg.obj;
                for (int i = 0; i < totalPage; i++) {
                    ImageView imageView = new ImageView(getContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sealWidth, sealWidth);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(qiFSplitBean.bitmap);
                    // The slice keeps its relative height: its centre is scaled from the
                    // cross-page view to a page, then shifted down by i pages. With centerY 300,
                    // qiFPageHeight 1500, pageHeight 1400 and sealWidth 240, the top is
                    // 300*1400/1500 - 120 = 160 on page one, and 1560 on page two.
                    params.topMargin = (int) (qiFSplitBean.centerY * pageHeight / qiFPageHeight) - sealWidth / 2+pageHeight*i;
                    rlQPreviewContainer.addView(imageView, params);
                }
            }
        }
    };

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public String getSignBaseId() {
        return signBaseId;
    }

    public void setSignBaseId(String signBaseId) {
        this.signBaseId = signBaseId;
    }

    /**
     * Returns null when the view is not created or when any fixed slot is still an empty
     * placeholder. Otherwise it lists normal seals as type "0" and cross-page seals as type "1",
     * each with a page number and x and y as fractions of the page.
     */
    public PostSignBean.SignatureListBean getSignatureListBean() {
        if (flSealContainer != null) {
            PostSignBean.SignatureListBean signatureListBean = new PostSignBean.SignatureListBean();
            signatureListBean.setFileId(fileId);
            List<PostSignBean.SignatureListBean.SignSealListBean> signSealList = new ArrayList<>();
            //印章对象
            int childCount = flSealContainer.getChildCount();
            // Children are read in container order. Any child that is not a layout or an ImageView
            // is cast to DragView, so only those three kinds may be added to this container.
            for (int i = 0; i < childCount; i++) {
                Object child = flSealContainer.getChildAt(i);
                // Layout children are skipped. A plain ImageView is a default-position placeholder
                // that still has no seal: the tip is shown and nothing is returned.
                if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                    //说明是tv对象，不需要验证
                } else if (child instanceof ImageView) {
                    ShowTipUtil.showTip(getContext(),
                            getResources().getString(R.string.please_input_leave_seal),
                            ShowTipUtil.SHORT_TIME);
                    return null;
                } else {
                    //说明是印章对象
                    DragView dragView = (DragView) flSealContainer.getChildAt(i);
                    SealLocation sealLocation = dragView.getSealLocation();
                    //获取印章位置信息，需要单独传递
                    List<PostSignBean.SignatureListBean.SignSealListBean.LocationsBean> Locations = new ArrayList<>();
                    //获取印章Id
                    PostSignBean.SignatureListBean.SignSealListBean signSealListBean = new PostSignBean.SignatureListBean.SignSealListBean();
                    String sealId = dragView.getSealId();
                    signSealListBean.setSealId(sealId);
                    //获取坐标对象
                    PostSignBean.SignatureListBean.SignSealListBean.LocationsBean locationsBean
                            = new PostSignBean.SignatureListBean.SignSealListBean.LocationsBean();
                    // SealLocation holds the seal centre in screen pixels, so x becomes a fraction
                    // of the width: a centre x of 525 on a 1050-pixel page gives 0.5.
                    locationsBean.setX(Double.valueOf(sealLocation.getX()) / pageWidth + "");
                    //计算坐标
                    if (pdfLocation == 1 && pdfStatus == 7) {
                        Integer page = Integer.valueOf(sealLocation.getPage());
                        // y is made relative to its own page before it is divided. With pageHeight
                        // 1400, a centre y of 2100 on page 2 gives (2100 - 1400) / 1400 = 0.5.
                        locationsBean.setY((Double.valueOf(sealLocation.getY()) - pageHeight * (page - 1)) / pageHeight + "");
                    } else {
                        String y = sealLocation.getY();
                        Integer page = Integer.valueOf(sealLocation.getPage());
                        locationsBean.setY((Double.valueOf(y) - pageHeight * (page - 1)) / pageHeight + "");
                    }
                    locationsBean.setPage(sealLocation.getPage());
                    Locations.add(locationsBean);
                    //印章列表设置坐标
                    signSealListBean.setLocations(Locations);
                    signSealListBean.setType(0 + "");
                    signSealList.add(signSealListBean);
                }
            }
            // Cross-page seals are collected only outside the fixed-slot mode; in that mode the
            // cross-page toggle is hidden.
            if (myQiFeng != null && pdfLocation != 1) {
                //开始上传骑缝章，第一步获取骑缝章位置
                FrameLayout qiFengContainer = myQiFeng.getFrameLayoutQiFengContainer();
                if (qiFengContainer != null) {
                    //获取骑缝容器数量
                    int qiFChildCount = qiFengContainer.getChildCount();
                    if (qiFChildCount > 0) {
                        for (int i = 0; i < qiFChildCount; i++) {
                            //骑缝对象
                            PostSignBean.SignatureListBean.SignSealListBean signSealListBean = new PostSignBean.SignatureListBean.SignSealListBean();
                            //骑缝位置信息
                            List<PostSignBean.SignatureListBean.SignSealListBean.LocationsBean> qilocationsBeanList = new ArrayList<>();
                            //所有qifeng印章从骑缝容器中获取
                            QiFDragView qiFDragView = (QiFDragView) qiFengContainer.getChildAt(i);
                            signSealListBean.setSealId(qiFDragView.getSealId());
                            //骑缝位置
                            PostSignBean.SignatureListBean.SignSealListBean.LocationsBean qiFengLocation = new PostSignBean.SignatureListBean.SignSealListBean.LocationsBean();
                            //横坐标值是相同的
                            qiFengLocation.setPage("1");
                            // Every cross-page seal is reported on page "1" at the horizontal
                            // middle, and only its height varies. A centre y of 750 in a
                            // 1500-pixel view gives 0.5.
                            qiFengLocation.setX("0.5");
                            qiFengLocation.setY(Double.valueOf(qiFDragView.getSealCenterY()) / qiFPageHeight + "");
                            qilocationsBeanList.add(qiFengLocation);
                            signSealListBean.setLocations(qilocationsBeanList);
                            signSealListBean.setType(1 + "");
                            signSealList.add(signSealListBean);
                        }
                    }
                }
            }
            signatureListBean.setSignSealList(signSealList);
            return signatureListBean;
        } else {
            return null;
        }
    }

    /**
     * The page height follows from the width: a 1080-pixel screen at density 3 gives pageWidth
     * 1080 - 30 = 1050 and pageHeight (int)(1050 * 1.417) = 1487.
     */
    @Override
    public void initView(View rootView) {
        //初始化屏幕宽度
        pageWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 10);
        //根据A4纸的大小计算高度
        pageHeight = (int) (pageWidth * 1.417);
        // Must run before the arguments are read, because showSeal needs flSealContainer and
        // sealWidth and the toggle button's visibility is set just after.
        initUi(rootView);
        //获取传递的参数
        Bundle arguments = getArguments();
        if (arguments != null) {
            //获取pdf状态
            pdfStatus = arguments.getInt(AppConstant.PDF_STATUS);
            pdfPath = arguments.getString(AppConstant.PDF_PATH);
            fileId = arguments.getString(AppConstant.PDF_ID);
            fileName = arguments.getString(AppConstant.PDF_NAME);
            pdf_tag = arguments.getString(AppConstant.PDF_TAG);
            signBaseId = arguments.getString(AppConstant.SIGN_BASE_ID);
            pdfLocation = arguments.getInt(AppConstant.PDF_LOCATION);
            //获取位置信息
            locationsBeanList = (List<ContractListBean.DataBean.ListBean.FileListBean.LocationsBean>) arguments.getSerializable(AppConstant.LOCATION_LIST);
            // In the fixed mode the empty slots are drawn right away, before any page image has
            // loaded; their places depend only on pageWidth and pageHeight.
            if (pdfLocation == 1 && pdfStatus == 7) {
                showSeal(locationsBeanList);
            }
            if (pdfLocation != 1 && pdfStatus == 7) {
                btChangeQiFengOrSignerPager.setVisibility(View.VISIBLE);
            } else {
                btChangeQiFengOrSignerPager.setVisibility(View.GONE);
            }
        }
        hasInit = true;
        // Registered here and unregistered in onDestroy. Every instance receives seal events, so
        // they are filtered by tag. initView runs again when the view is made again, so only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //显示用户签章
    private void showSeal(List<ContractListBean.DataBean.ListBean.FileListBean.LocationsBean> locationsBeanList) {
        //循环手工签名坐标
        for (int i = 0; i < locationsBeanList.size(); i++) {
            // Each slot's centre is converted to screen pixels. x 0.5, y 0.25 on page 2 with a
            // 1050 × 1487 page gives centre (525, 1858.75), and the 240-pixel placeholder's corner
            // at (405, 1738).
            ContractListBean.DataBean.ListBean.FileListBean.LocationsBean locationsBean = locationsBeanList.get(i);
            int page = locationsBean.getPage();
            double x_location = locationsBean.getX() * pageWidth;//屏幕坐标坐标系中的x位置
            double y_location = locationsBean.getY() * pageHeight + pageHeight * (page - 1);//屏幕坐标系中的y位置
            if (flSealContainer != null) {
                Log.i("SIGN", "====位置===" + x_location + "========" + y_location + "====" + pageWidth + "=====" + pageHeight + "======" + ScreenUtil.getSccrenHeight(getContext()));
                ImageView imageView = new ImageView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dp2px(getContext(), 80), ScreenUtil.dp2px(getContext(), 80));
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.icon_seal_default_position);
                params.leftMargin = (int) x_location - sealWidth / 2;
                params.topMargin = (int) y_location - sealWidth / 2;
                flSealContainer.addView(imageView, params);
            }
        }
    }

    /**
     * sealWidth and qiFPageHeight are fixed here once and are read by every seal method later.
     */
    private void initUi(View rootView) {
        sealWidth = ScreenUtil.dp2px(getContext(), 80);
        qiFPageHeight = ScreenUtil.getSccrenHeight(getContext()) - ScreenUtil.dp2px(getContext(), 130);
        llPdfContainer = rootView.findViewById(R.id.ll_pdf_container);
        flSealContainer = rootView.findViewById(R.id.fl_seal_container);
        nestedScrollView = rootView.findViewById(R.id.scroll_view);
        btChangeQiFengOrSignerPager = rootView.findViewById(R.id.bt_change_qi_feng_or_single_pager);
        myQiFeng = rootView.findViewById(R.id.my_qi_feng_container);
        //骑缝转换单页
        btChangeQiFengOrSignerPager.setOnClickListener(this);
        //设置方向
        llPdfContainer.setOrientation(LinearLayout.VERTICAL);
        rlQPreviewContainer = rootView.findViewById(R.id.rl_qi_f_preview_container);
        //获取滑动高度
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // i is the 1-based page at the top of the view: scrollY 15000 with pageHeight 1487
                // gives (15000 + 1487) / 1487 = 11. Loading is tried only when scrolling down, and
                // on every such event.
                setScrollY(scrollY);
                //计算加载的页码，10的倍数页码加载
                int i = (scrollY + pageHeight) / pageHeight;
                if (scrollY - oldScrollY > 0) {
                    //向下滚动时才会加载PDF
                    showPdfEvery10Page(i);
                }
            }
        });
    }

    /**
     * pdf转图片
     */
    private void transForPdfToPicture(String pdfPath, String fileId, String fileName) {
        // Asks the server to turn the PDF into one image URL per page. The loading indicator is
        // hidden on every failure branch, or by the page loaders on success.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("fileId", fileId);
        map.put("name", fileName);
        map.put("path", pdfPath);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GET_PDF_IMAGE, map, PdfImageBean.class, new NetCallBack<PdfImageBean>() {
            @Override
            public void onSucceed(PdfImageBean pdfImageBean) {
                // The screen may be gone by the time the pages arrive.
                if (!isAdded()) {
                    hideLoading();
                    return;
                }
                // Only a success code with a non-null list builds pages; an empty list gives
                // totalPage 0 and no pages.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, pdfImageBean.getCode())) {
                    List<String> data = pdfImageBean.getData();
                    if (data != null) {
                        //获取pdf页数
                        totalPage = data.size();
                        pdfPathList = data;//记录所有的图片
                        // Up to ten pages are all loaded at once. Longer documents get every page
                        // view at once but only the first ten images, and the rest follow as the
                        // user scrolls.
                        if (totalPage <= 10) {
                            showPdfChild(data);
                        } else {
                            addPdfChild(data);
                        }
                        // The first page image becomes the background of the cross-page view.
                        if (data.size() > 0) {
                            //加载图片列表
                            myQiFeng.setPdfPicture(data.get(0));
                        }
                    } else {
                        hideLoading();
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
            }
        });
    }

    //只默认加载前10页PDF图片
    private void addPdfChild(List<String> data) {
        // Every page gets a fixed-size empty ImageView at once, so the scroll height and the page
        // arithmetic of the seals are right before the images arrive. Only called with more than
        // ten pages, since it then fills indexes 0 to 9.
        for (int i = 0; i < data.size(); i++) {
            Log.i("SIGN", "pdf地址：" + data.get(i));
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth,
                    pageHeight);
            imageView.setLayoutParams(params);
            // The options are made by the first loader that needs them and shared by all later
            // image requests.
            if (requestOptions == null) {
                //图片加载
                requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);//只缓存修改后的图片
            }
            llPdfContainer.addView(imageView, params);
        }
        showFist10Page(0, 10);
    }

    //加载指定区间的pdf图片
    private void showFist10Page(int start, int end) {
        // Loads the half-open range [start, end) of pages into views already made by addPdfChild;
        // end may be at most totalPage. Pages already loaded are simply requested again from
        // Glide.
        if (llPdfContainer != null) {
            for (int i = start; i < end; i++) {
                ImageView childAt = (ImageView) llPdfContainer.getChildAt(i);
                if (pdfPathList != null) {
                    String url = pdfPathList.get(i);
                    if (requestOptions == null) {
                        //图片加载
                        requestOptions = new RequestOptions();
                        requestOptions.skipMemoryCache(false);
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);//只缓存修改后的图片
                    }
                    // Each request shows a one-tenth-size thumbnail first and is scaled and
                    // cropped to exactly one page, so the image never changes the page height.
                    Glide.with(getContext())
                            .load(url)
                            .thumbnail(0.1f)
                            .dontAnimate()
                            .centerCrop()
                            .apply(requestOptions)
                            .override(pageWidth, pageHeight)
                            .into(childAt);
                }
            }
        }
        // Runs once the requests are queued, not when the images have arrived, because Glide loads
        // them asynchronously.
        hideLoading();
    }


    //监听滑动之后动态加载PDF图片，每10页加载一次
    private void showPdfEvery10Page(int pageCount) {
        // Pages 1 to 9 at the top never trigger a load, because the first ten are loaded with the
        // page list.
        if (pageCount < 10) return;
        if (totalPage == 0) return;
        int chunkPice = pageCount / 10;
        Log.i("SIGN", "====Scollview==chunkPice=" + chunkPice + "====" + pageCount);
        // Page 11 gives chunk 1. With 40 pages, 20 < 40, so indexes 10 to 19 load. With 15 pages
        // the test fails, so indexes 0 to 14 load, reaching the last page. With 25 pages and page
        // 25, chunk 2 loads indexes 10 to 24.
        if ((chunkPice + 1) * 10 < totalPage) {
            showLoading();
            showFist10Page(chunkPice * 10, chunkPice * 10 + 10);
        } else {
            showLoading();
            showFist10Page((chunkPice - 1) * 10, totalPage);
        }
    }

    /**
     * The short-document path: each page view is added and its image requested in the same pass,
     * with a larger thumbnail than the paged loader uses.
     */
    private void showPdfChild(List<String> data) {
        for (int i = 0; i < data.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth,
                    pageHeight);
            imageView.setLayoutParams(params);
            String pdfImg = data.get(i);
            if (requestOptions == null) {
                //图片加载
                requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);//只缓存修改后的图片
            }
            llPdfContainer.addView(imageView, params);
            Glide.with(getContext())
                    .load(pdfImg)
                    .thumbnail(0.3f)
                    .dontAnimate()
                    .centerCrop()
                    .apply(requestOptions)
                    .override(pageWidth, pageHeight)
                    .into(imageView);
        }
        hideLoading();
    }

    @Override
    public void initData() {
        // Only the instance tagged "0" loads at once; the others wait for setUserVisibleHint. The
        // signer lookup runs for every instance.
        if (TextUtils.equals(pdf_tag, "0")) {
            //发送网络请求，将pdf解析成图片
            transForPdfToPicture(pdfPath, fileId, fileName);
        }
        getSignatureIdAndLocation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser is not checked, so the first call after initView starts the load whether
        // the page is shown or hidden. hasInit keeps it from running before the views exist.
        if (!TextUtils.equals(pdf_tag, "0") && hasInit) {
            if (!hasLoadData) {
                //发送网络请求，将pdf解析成图片
                transForPdfToPicture(pdfPath, fileId, fileName);
                hasLoadData = true;
            }
        }
    }

    /**
     * 获取签署人Id
     */
    private void getSignatureIdAndLocation() {
        // Stores the id of the first signer returned for signBaseId. Skipped when signBaseId is
        // empty, and a failed request leaves signatureId as it was.
        if (!TextUtils.isEmpty(signBaseId)) {
            Map<String, String> map = new HashMap<>();
            map.put("signBaseId", signBaseId);
            HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GET_MY_LOCATION, map, SignLocationBean.class, new NetCallBack<SignLocationBean>() {
                @Override
                public void onSucceed(SignLocationBean result) {
                    if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.getCode())) {
                        SignLocationBean.DataBean data = result.getData();
                        List<SignLocationBean.DataBean.SignerListBean> signerList = data.getSignerList();
                        if (signerList.size() > 0) {
                            //获得签署人Id
                            signatureId = signerList.get(0).getId();
                        }

                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_show_pdf;
    }

    /**
     * Packs every value into the arguments that initView reads back. The location list is cast to
     * Serializable, so callers must pass a serializable list such as an ArrayList, or null.
     */
    public static ShowPdfFragment newInstance(int pdfStatus, int pdfLocation, List<ContractListBean.DataBean.ListBean.FileListBean.LocationsBean> locationsBeanList,
                                              String pdfPath, String fileId, String signBaseId, String fileName, String pdfTag) {
        ShowPdfFragment showPdfFragment = new ShowPdfFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstant.PDF_STATUS, pdfStatus);
        bundle.putString(AppConstant.PDF_PATH, pdfPath);
        bundle.putInt(AppConstant.PDF_LOCATION, pdfLocation);
        bundle.putString(AppConstant.PDF_ID, fileId);
        bundle.putString(AppConstant.PDF_NAME, fileName);
        bundle.putString(AppConstant.PDF_TAG, pdfTag);
        bundle.putString(AppConstant.SIGN_BASE_ID, signBaseId);
        bundle.putSerializable(AppConstant.LOCATION_LIST, (Serializable) locationsBeanList);
        showPdfFragment.setArguments(bundle);
        return showPdfFragment;
    }

    //添加或者删除盖章
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addOrDeleteSeal(MessageEvent messageEvent) {
        // Runs on the main thread and only handles ADD_SEAL events; seals are removed by the
        // delete icons wired up below. sealBean must not be null.
        if (messageEvent != null && TextUtils.equals(AppConstant.ADD_SEAL, messageEvent.getMessageType())) {
            String messageType = messageEvent.getMessageType();
            SealBean sealBean = messageEvent.getSealBean();
            String tag = sealBean.getTag();
            if (TextUtils.equals(AppConstant.ADD_SEAL, messageType) && !TextUtils.isEmpty(pdf_tag)) {
                // Every page instance gets the same event, so only the one whose tag matches the
                // seal's tag places it.
                if (TextUtils.equals(pdf_tag, tag)) {
                    Log.i("SIGN", "=====ShowPdfFragment初始化===" + flSealContainer.getChildCount() + "======" + sealCount);
                    // Fixed mode: the new seal cannot be dragged and takes the place of the first
                    // empty placeholder, at the same child index. If no placeholder is left, the
                    // seal is dropped.
                    if (pdfLocation == 1 && pdfStatus == 7) {
                        DragView dragView1 = new DragView(getContext());
                        dragView1.setSealId(sealBean.getId());
                        dragView1.setSeal(sealBean.getUr());
                        dragView1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.
                                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ImageView imageView = dragView1.findViewById(R.id.iv_delete_seal);
                        // Deleting a fixed seal puts a placeholder back at the same index and the
                        // same place, so the slot counts as empty again in getSignatureListBean.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Child index k is matched to location k - 2; this holds only
                                // while the placeholders keep the positions that showSeal gave
                                // them.
                                int index = flSealContainer.indexOfChild(dragView1);
                                //根据位置查找下标
                                ContractListBean.DataBean.ListBean.FileListBean.LocationsBean locationResBean = locationsBeanList.get(index - 2);
                                int page1 = locationResBean.getPage();
                                double x_location = locationResBean.getX() * pageWidth;//屏幕坐标坐标系中的x位置
                                double y_location = locationResBean.getY() * pageHeight + pageHeight * (page1 - 1);//屏幕坐标系中的y位置
                                Object childAt1 = flSealContainer.getChildAt(index);
                                if (childAt1 instanceof DragView) {
                                    ImageView imageView1 = new ImageView(getContext());
                                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ScreenUtil.dp2px(getContext(), 80), ScreenUtil.dp2px(getContext(), 80));
                                    imageView1.setImageResource(R.drawable.icon_seal_default_position);
                                    params1.leftMargin = (int) x_location - sealWidth / 2;
                                    params1.topMargin = (int) y_location - sealWidth / 2;
                                    dragView1.removeSeal();
                                    flSealContainer.removeView(dragView1);
                                    flSealContainer.addView(imageView1, index, params1);
                                }
                            }
                        });
                        //设置印章坐标
                        if (locationsBeanList != null && locationsBeanList.size() > 0) {
                            dragView1.setCanDrag(false);
                            int childCount = flSealContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                Object childAt = flSealContainer.getChildAt(i);
                                if (childAt instanceof ImageView) {
                                    if (locationsBeanList != null && locationsBeanList.size() > 0) {
                                        // The loop stops at the first placeholder, so successive
                                        // seals fill the slots in child order.
                                        int childIndex = flSealContainer.indexOfChild((ImageView) childAt);
                                        int sealW = ScreenUtil.dp2px(getContext(), 80);
                                        //根据位置查找下标
                                        ContractListBean.DataBean.ListBean.FileListBean.LocationsBean locationResBean = locationsBeanList.get(childIndex - 2);
                                        int page = locationResBean.getPage();
                                        double x_location = locationResBean.getX() * pageWidth;//屏幕坐标坐标系中的x位置
                                        double y_location = locationResBean.getY() * pageHeight + pageHeight * (page - 1);//屏幕坐标系中的y位置

                                        //记录印章中心的坐标
                                        double x_true = locationResBean.getX() * pageWidth;
                                        double y_true = locationResBean.getY() * pageHeight + pageHeight * (page - 1);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dp2px(getContext(), 80), ScreenUtil.dp2px(getContext(), 80));
                                        SealLocation sealL = new SealLocation();
                                        sealL.setX(x_true + "");
                                        sealL.setY(y_true + "");
                                        sealL.setPage(page + "");
                                        // The stored location is the slot's centre in screen
                                        // pixels and its 1-based page, as getSignatureListBean
                                        // expects.
                                        dragView1.setSealLocation(sealL);
                                        //设置位置
                                        params.leftMargin = (int) x_location - sealW / 2;
                                        params.topMargin = (int) y_location - sealW / 2;
                                        //移除当前对象
                                        flSealContainer.removeView((ImageView) childAt);
                                        // Re-adding at childIndex keeps the order of the children
                                        // in line with locationsBeanList, which the delete handler
                                        // relies on.
                                        flSealContainer.addView(dragView1, childIndex, params);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (myQiFeng != null && myQiFeng.getVisibility() == View.VISIBLE) {
                        // Cross-page mode, while that view is visible: the seal is passed to it,
                        // up to five at most, since four or more present already means a fifth is
                        // the last.
                        FrameLayout qiFengContainer = myQiFeng.getFrameLayoutQiFengContainer();
                        int childCount = qiFengContainer.getChildCount();
                        if (childCount > 4) {
                            ShowTipUtil.showTip(getContext(),
                                    getResources().getString(R.string.qi_feng_seal_not_pass_5),
                                    ShowTipUtil.SHORT_TIME);
                        } else {
                            myQiFeng.addQiFSeal(sealBean.getUr(), sealBean.getId());
                        }
                    } else {
                        // Free mode: up to ten seals (the tip shows once sealCount reaches ten).
                        if (sealCount > 9) {
                            ShowTipUtil.showTip(getContext(),
                                    getResources().getString(R.string.not_pass_10_seal),
                                    ShowTipUtil.SHORT_TIME);
                        } else {
                            DragView dragView = new DragView(getContext());
                            dragView.setSealId(sealBean.getId());
                            dragView.setSeal(sealBean.getUr());
                            dragView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.
                                    LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            ImageView imageView = dragView.findViewById(R.id.iv_delete_seal);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Also lowers sealCount, so deleting a seal frees a place
                                    // under the cap.
                                    dragView.removeSeal();
                                    flSealContainer.removeView(dragView);
                                    sealCount--;
                                }
                            });
                            // The seal is centred on the middle of the view's first screenful:
                            // scrollY 3000, pageHeight 1487, sealW 240 gives top 3000 + 743 - 120
                            // = 3623 and left 1050 / 2 - 120 = 405.
                            int sealW = ScreenUtil.dp2px(getContext(), 80);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            //盖章位置：当前scrollView的滑动位置+pageHeight/2,居中
                            params.topMargin = getScrollY() + pageHeight / 2 - sealW / 2;
                            params.leftMargin = pageWidth / 2 - sealW / 2;
                            int topMargin = getScrollY();
                            int topMargin1 = params.topMargin;
                            int leftMargin = params.leftMargin;
                            Log.i("SIGN", "====Margin===" + topMargin + "=====" + sealW + "=====" + topMargin1 + "======" + leftMargin + "====" + ScreenUtil.getSccrenHeight(getContext()) * 0.8 + "====" + ScreenUtil.getScreenWidth(getContext()));
                            dragView.setTotalPage(totalPage);
                            dragView.setCanDrag(true);
                            //上传印章位置
                            SealLocation sealLocation = new SealLocation();
                            // The page comes from the seal's top edge and y is its centre. Top
                            // 3623 gives page 3 and y 3743.
                            int page = (params.topMargin / pageHeight) + 1;
                            float y = params.topMargin + sealW / 2;
                            Log.i("SIGN", "====添加章子前====" + y + "======" + page + "=====" + params.topMargin + "====" + pageHeight + "=====" + page);
                            //如果印章中心靠近分页线，则移到分页线的上方或下方
                            if (y > pageHeight * page - sealW / 2 && y < pageHeight * page + sealW / 2) {
                                // A seal whose centre lies within half a seal of the bottom edge
                                // of its page is pushed wholly onto one side. scrollY 2300 gives
                                // top 2923, page 2 and y 3043; the edge is at 2974, and 3043 is
                                // below it, so y becomes 3094 and top becomes 2974.
                                if (y > pageHeight * page) {
                                    y = pageHeight * page + sealW / 2;
                                    params.topMargin = pageHeight * page;
                                } else {
                                    y = pageHeight * page - sealW / 2;
                                    params.topMargin = pageHeight * page - sealW;
                                }
                            }
                            // Worked out again after the shift: top 2974 now gives page 3, so the
                            // stored page matches where the seal was moved.
                            page = (params.topMargin / pageHeight) + 1;
                            Log.i("SIGN", "====添加章子后====" + y + "======" + page + "=====" + params.topMargin + "======" + pageHeight + "=====" + page);
                            sealLocation.setPage(page + "");
                            // The x centre is the page middle, using integer division.
                            sealLocation.setX(pageWidth / 2 + "");
                            sealLocation.setY(y + "");
                            dragView.setSealLocation(sealLocation);
                            // sealCount is raised only after the view is added, which keeps it
                            // equal to the free seals on screen.
                            flSealContainer.addView(dragView, params);
                            sealCount++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also drops slice messages not yet handled, so the handler does not add views to a
        // destroyed screen. hasInit is reset so setUserVisibleHint does not load without views.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeMessages(TRANSFORM_SEAL_TOBITMAP);
        }
        if (threadPool != null) {
            // Ends the pool's threads; a slice still loading is interrupted.
            threadPool.shutdownNow();
        }
        hasInit = false;
    }

    //切换骑缝
    @Override
    public void onClick(View v) {
        // The toggle flips isQiFeng first, and the hide animation reads it when it ends.
        int id = v.getId();
        switch (id) {
            case R.id.bt_change_qi_feng_or_single_pager:
                isQiFeng = !isQiFeng;
                if (isQiFeng) {
                    //显示骑缝容器
                    showQiFeng();
                } else {
                    //隐藏骑缝容器
                    hideQiFeng();
                }
                break;
        }
    }

    //隐藏骑缝
    private void hideQiFeng() {
        // The slices are made before the fade-out starts, so the page previews show what was
        // placed in the cross-page view.
        myQiFeng.setClickable(false);
        if (myQiFeng != null) {
            FrameLayout frameLayoutQiFengContainer = myQiFeng.getFrameLayoutQiFengContainer();
            //获取所有骑缝图片，分割图片
            SplitSealPicture(frameLayoutQiFengContainer);
        }
        // Each animator is made once and reused, so a new toggle can cancel the one still running.
        if (alphaHideAnimator == null) {
            alphaHideAnimator = ObjectAnimator.ofFloat(myQiFeng, "alpha", 1.1f, 0f);
        }
        // A fade-in still running is stopped first.
        if (alphaShowAnimator != null) {
            if (alphaShowAnimator.isRunning()) {
                alphaShowAnimator.cancel();
            }
        }
        alphaHideAnimator.setDuration(500);
        // One listener, added before start so that its onAnimationStart is called.
        alphaHideAnimator.removeAllListeners();
        alphaHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Not when the fade-out was cancelled because the cross-page view is shown again.
                if (!isQiFeng) {
                    myQiFeng.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btChangeQiFengOrSignerPager.setText(getResources().getString(R.string.change_to_qi_feng));
            }
        });
        // Running for 500 ms; the view is only set to GONE in onAnimationEnd, so it stays
        // touchable to layout until then.
        alphaHideAnimator.start();
    }

    /**
     * Clears the old previews and slices each cross-page seal that has an image path. A seal with
     * no path gets no preview.
     */
    private void SplitSealPicture(FrameLayout frameLayoutQiFengContainer) {
        if (frameLayoutQiFengContainer != null) {
            //先清空骑缝章容器
            rlQPreviewContainer.removeAllViews();
            //循环创建图片
            int childCount = frameLayoutQiFengContainer.getChildCount();
            //初始化线程池，开始加载印章图片
            if (threadPool == null) {
                // A SynchronousQueue holds no tasks, so each seal needs a free or new thread. More
                // than 30 slices in flight at once would be rejected; the add path allows five.
                threadPool = new ThreadPoolExecutor(10, 30, 1l, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
            }
            for (int i = 0; i < childCount; i++) {
                //实时生成每一个章子对象
                QiFDragView qiFDragView = (QiFDragView) frameLayoutQiFengContainer.getChildAt(i);
                String sealPath = qiFDragView.getSealPath();
                // Read on the main thread, before the task is queued, because the task must not
                // touch the view.
                double sealCenterY = Double.parseDouble(qiFDragView.getSealCenterY());
                if (!TextUtils.isEmpty(sealPath)) {
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            //先将普通图片转成Bitmap对象
                            try {
                                RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(getContext())
                                        .asBitmap()
                                        .load(sealPath)
                                        .fitCenter();
                                // submit().get() blocks until Glide has decoded the bitmap at
                                // sealWidth square, which is why this runs on the pool and not on
                                // the main thread.
                                Bitmap originBitmap = bitmapRequestBuilder.submit(sealWidth, sealWidth).get();

                                // Keeps the left three-eighths of the seal at full height: a
                                // 240-pixel-wide bitmap gives a 90-pixel slice.
                                Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, 3 * originBitmap.getWidth() / 8, originBitmap.getHeight());
                                // The bitmap goes back through the handler, because views may only
                                // be added on the main thread.
                                Message message = handler.obtainMessage(TRANSFORM_SEAL_TOBITMAP);
                                QiFSplitBean qiFSplitBean = new QiFSplitBean();
                                qiFSplitBean.bitmap = bitmap;
                                qiFSplitBean.centerY = sealCenterY;//印章中心位置
                                message.obj = qiFSplitBean;
                                message.sendToTarget();
                            } catch (Exception e) {
                                // A failed load or crop is only printed; that seal gets no preview
                                // and the rest go on.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        }
    }

    //显示骑缝
    private void showQiFeng() {
        // The view is made visible at once and fades in from 0. A fade-out still running is
        // cancelled, and its end listener then sees isQiFeng is true and leaves the view visible.
        myQiFeng.setClickable(true);
        myQiFeng.setVisibility(View.VISIBLE);
        if (alphaShowAnimator == null) {
            alphaShowAnimator = ObjectAnimator.ofFloat(myQiFeng, "alpha", 0f, 1.1f);
        }
        // A fade-out still running is stopped first.
        if (alphaHideAnimator != null) {
            if (alphaHideAnimator.isRunning()) {
                alphaHideAnimator.cancel();
            }
        }
        alphaShowAnimator.setDuration(500);
        // One listener, added before start so that its onAnimationStart is called.
        alphaShowAnimator.removeAllListeners();
        alphaShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade-in the cross-page view is scrolled 140dp sideways.
                myQiFeng.scrollTo(ScreenUtil.dp2px(getContext(), 140), 0);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btChangeQiFengOrSignerPager.setText(getResources().getString(R.string.change_to_signer_pager));
            }
        });
        alphaShowAnimator.start();
    }
}
