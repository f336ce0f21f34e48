/*
 * Tabbed screen for adding seals. initView connects a TabLayout to a ViewPager backed by
 * AddSealAdapter. initData then fills the adapter with fragments and titles chosen by the stored
 * user type. BaseActivity calls initView before initData, so the adapter already exists when
 * setData runs. User type 1 gets a single personal-seal tab. Any other value, including the
 * default 0 when nothing is stored, gets company, personal and picture tabs in that order.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.AddSealAdapter;
import com.evtelin.signature.fragment.AddCompanySealFragment;
import com.evtelin.signature.fragment.AddPersonalSealFragment;
import com.evtelin.signature.fragment.AddPictureSealFragment;
import com.evtelin.signature.util.SpManager;

import java.util.ArrayList;
import java.util.List;

public class AddSealActivity extends BaseActivity implements View.OnClickListener {


    /**
     * fragmentList and titleList are parallel lists: index i in each describes the same tab, so
     * they must be added to in the same order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private AddSealAdapter addSealAdapter;



    @Override
    protected void initView() {

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);

        TabLayout tabLayout = findViewById(R.id.tabLayout_add_seal);
        ViewPager viewPager = findViewById(R.id.vp_add_seal);
        //给viewpager设置适配器
        addSealAdapter = new AddSealAdapter(getSupportFragmentManager());
        viewPager.setAdapter(addSealAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so they appear once
        // setData supplies them.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void initData() {
       //根据用户类型判断是否需要展示 toptab
        int userType= (Integer) SpManager.getInstance(this).get(SpManager.SpKey.USER_TYPE, 0);
        if (userType==1) {
            fragmentList.add(AddPersonalSealFragment.newInstance());
            titleList.add(getResources().getString(R.string.just_personal_seal));
            addSealAdapter.setData(titleList, fragmentList);
        } else {
            fragmentList.add(AddCompanySealFragment.newInstance());
            fragmentList.add(AddPersonalSealFragment.newInstance());
            fragmentList.add(AddPictureSealFragment.newInstance());

            titleList.add(getResources().getString(R.string.company_seal));
            titleList.add(getResources().getString(R.string.personal_seal));
            titleList.add(getResources().getString(R.string.picture_seal));

            addSealAdapter.setData(titleList, fragmentList);
        }

    }

    /**
     * Starts this screen from any context; no extras are passed.
     */
    public static void jumpToAddSealActivity(Context context) {
        Intent intent = new Intent(context, AddSealActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_seal;
    }
}
