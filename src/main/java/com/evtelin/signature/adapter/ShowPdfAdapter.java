/*
 * Supplies fragment pages and their tab titles to a ViewPager from two parallel lists that are
 * passed together through setData.
 */
package com.evtelin.signature.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ShowPdfAdapter extends FragmentStatePagerAdapter {

    private List<String> titles;
    private List<Fragment> fragmentList;

    public ShowPdfAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragmentList alone, so titles needs an entry for every
        // fragment position, or getPageTitle fails.
        return fragmentList == null ? 0 : fragmentList.size();
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void setData(List<String> titles, List<Fragment> fragmentList) {
        this.titles = titles;
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so a new fragment list replaces the old pages instead of leaving
        // stale ones on screen.
        return POSITION_NONE;
    }
}
