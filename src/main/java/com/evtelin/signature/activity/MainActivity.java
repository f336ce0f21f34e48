/*
 * Hosts three tab pages in a NoScrollViewPager that a RadioGroup drives, and posts refresh events
 * when the home or contract tab is chosen. At start it installs the default page set and requests
 * the user info. The certification status in the reply decides which page set is shown: home,
 * contract and my pages, or two placeholder pages and the my page. A
 * "FACE_RECOGNITION_GET_USER_INFO" event repeats the request so the pages can be rebuilt once the
 * status changes. EventBus registration in initView is undone in onDestroy.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.MainViewPagerAdapter;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.UserInfoBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.fragment.ContractFragment;
import com.evtelin.signature.fragment.HasNoRecognitionFragment;
import com.evtelin.signature.fragment.HomeFragment;
import com.evtelin.signature.fragment.MyFragment;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 主界面
 */
public class MainActivity extends BaseActivity {
    private NoScrollViewPager noScrollViewPager;
    private RadioGroup rgMain;
    private List<Fragment> fragmentList;
    private MainViewPagerAdapter mainAdapter;

    /**
     * Maps radio ids to page indexes: home 0, contract 1, my 2. Only home and contract post a
     * refresh event; the my tab does not.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_main_contract: {
                    noScrollViewPager.setCurrentItem(1);
                    EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT));
                    break;
                }
                case R.id.rb_main_home: {
                    noScrollViewPager.setCurrentItem(0);
                    EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_HOME));
                    break;
                }
                case R.id.rb_main_my: {
                    noScrollViewPager.setCurrentItem(2);
                    break;
                }

            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        //隐藏状态栏，实现沉浸式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Loading is hidden in both callbacks of getUserInfo.
        showLoading();
        // Created before the request because both callbacks call initUI, which reads this list.
        fragmentList = new ArrayList<>();
        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.vp_main);
        rgMain = (RadioGroup) findViewById(R.id.rg_main);
        //请求
        getUserInfo();
        // With three pages, a limit of 3 keeps every page alive while the user switches tabs.
        noScrollViewPager.setOffscreenPageLimit(3);
        mainAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
        noScrollViewPager.setAdapter(mainAdapter);
        rgMain.setOnCheckedChangeListener(onCheckedListener);
        EventBus.getDefault().register(this);
        // Installs the default page set so the screen has pages before the user-info reply
        // arrives.
        initUI(-1);
    }


    /**
     * 获取用户的用户类型
     */
    private void getUserInfo() {
        // Empty body: the request carries no parameters of its own.
        Map<String, Object> map = new HashMap();

        HttpUtil.getAsyncPostBodyWithCommonHeads(MainActivity.this, OkHttpConfig.BASE_URL + OkHttpConfig.USERINFO,
                map, UserInfoBean.class, new NetCallBack<UserInfoBean>() {
                    @Override
                    public void onSucceed(UserInfoBean bean) {
                        hideLoading();
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.getCode())) {
                            if(bean.getData() == null ){
                                return;
                            }
                            // String.valueOf stores the text "null" when the name or phone is
                            // null.
                            SpManager.getInstance(MainActivity.this).put(SpManager.SpKey.USER_NAME, String.valueOf(bean.getData().getName()));
                            SpManager.getInstance(MainActivity.this).put(SpManager.SpKey.USER_TEL, String.valueOf(bean.getData().getTel()));

                            // Status 0, 1 or 3 leads to placeholder pages; 2 leads to the full
                            // set.
                            int certificationStatus = bean.getData().getCertificationStatus();
                            initUI(certificationStatus);
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure, -1 is passed, which keeps or installs the full page set.
                        hideLoading();
                        //允许网络请求失败，可以先进入首页
                        initUI(-1);
                    }
                });
    }

    /**
     * -1 is the code for no status known. Any value other than 0 to 3 or -1 clears the list and
     * hands the adapter an empty page set.
     */
    private void initUI(int codeType) {
        if (fragmentList.size() > 0) {
            // 2 and -1 give the pages already shown, so they are kept (and their requests too).
            if ((codeType == 2 || codeType == -1) && fragmentList.get(0) instanceof HomeFragment) {
                return;
            }
            fragmentList.clear();
        }
        if (codeType == 0 || codeType==3 || codeType == 1) {
            // Two separate instances are added because one fragment instance can back only one
            // page.
            fragmentList.add(HasNoRecognitionFragment.newInstance());
            fragmentList.add(HasNoRecognitionFragment.newInstance());
            fragmentList.add(MyFragment.newInstance());
        } else if (codeType == 2 || codeType == -1) {
            fragmentList.add(HomeFragment.newInstance());
            fragmentList.add(ContractFragment.newInstance());
            fragmentList.add(MyFragment.newInstance());
        }
        // The same list object is passed on each call, so the adapter sees it cleared and refilled
        // in place.
        mainAdapter.SetData(fragmentList);

    }


    public static void jumpToMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    /**
     * Runs on the main thread, so it can touch the views and show loading directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //MessageEvent这个是传过去的数据类。这个要跟传送的Activity或Fragment保持一致
    public void OnEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        // A null message type does not match, so nothing happens.
        if (TextUtils.equals(event.getMessageType(), "FACE_RECOGNITION_GET_USER_INFO")) {
            showLoading();
            getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy so that a finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {

    }


}
