/*
 * Holds fragments in a list and serves them by position to a FragmentPagerAdapter.
 */
package com.mimera.scale.cn.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The guide's pages, one fragment each, in the order they are added.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding does not notify the pager, so pages go in before it is attached, or the caller calls
     * notifyDataSetChanged.
     */
    public void addItem(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
