/*
 * Feeds fragment pages and their titles to a ViewPager from two parallel lists that are set
 * together.
 */
package com.evtelin.signature.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ShowSealAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;
    private List<String> mTitles;

    public ShowSealAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the fragment list only; mTitles needs an entry at every index below
        // it for getPageTitle.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Titles come first and fragments second. With the default getItemPosition, pages that were
     * already created keep their place after notifyDataSetChanged.
     */
    public void setData(List<String> mTitles, List<Fragment> mFragmentList) {
        this.mTitles = mTitles;
        this.mFragmentList = mFragmentList;
        notifyDataSetChanged();
    }
}
