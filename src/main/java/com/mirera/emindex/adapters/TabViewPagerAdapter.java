/*
 * Supplies four pages to a ViewPager, each a ContainerFragment made for the MainActivity.TAB
 * constant whose ordinal is the page position.
 */
package com.mirera.emindex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.fragments.ContainerFragment;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 4;
    public TabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 index TAB.values(), so TAB needs at least four constants in page order.
        MainActivity.TAB tab =  MainActivity.TAB.values()[position];

        return ContainerFragment.newInstance(tab);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
