/*
 * Supplies a view pager with fragment pages and their tab titles from two lists given together
 * through setData. Titles are looked up by the same position as fragments, so both lists need the
 * same order and a title for every fragment.
 */
package com.evtelin.signature.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AddSealAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentList;
    private List<String> titles;

    public AddSealAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count is zero until setData is called.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void setData(List<String> titles, List<Fragment> fragments) {
        this.titles = titles;
        fragmentList = fragments;
        notifyDataSetChanged();
    }
}
