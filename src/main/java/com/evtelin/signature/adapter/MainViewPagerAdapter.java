/*
 * Feeds a view pager its fragment pages from a list set through SetData, with zero pages until the
 * first call. getItem indexes that list directly, so positions run from 0 to its size minus one.
 */
package com.evtelin.signature.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void SetData(List<Fragment> list) {
        mFragmentList = list;
        notifyDataSetChanged();

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before SetData.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    /**
     * POSITION_NONE makes SetData replace the pages already made (e.g. Home by
     * HasNoRecognitionFragment once the certification status arrives).
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
