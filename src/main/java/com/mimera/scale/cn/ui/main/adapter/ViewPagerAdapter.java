package com.mimera.scale.cn.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimera.scale.cn.ui.main.fragment.MainFragment;
import com.mimera.scale.cn.ui.main.fragment.SubFragment;

/**
 * The main screen's two pages: today's weight (0) and the chart and history (1). Each page is a
 * new fragment, which puts itself in TOIData when attached, so every MainActivity gets its own.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the main page; every other position gets a SubFragment.
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position.
        if (position == 0) {
            return new MainFragment();
        }
        return new SubFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
