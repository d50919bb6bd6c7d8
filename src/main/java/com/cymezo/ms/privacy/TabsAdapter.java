/*
 * A FragmentPagerAdapter whose page count is the length of the array it is given; subclasses
 * supply getItem. instantiateItem writes each page's fragment into that array, the same one the
 * owning activity reads. This way the activity sees exactly the fragments on screen.
 */
package com.cymezo.ms.privacy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The lists of a screen in tabs. Keeps each list in fragments as the view pager makes it (also one
 * the fragment manager kept from before is handed back here), so the screen can change its rows.
 */
abstract class TabsAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private F[] fragments;
    private String[] titles;

    /**
     * titles needs at least one entry per fragment, in position order, or getPageTitle runs past
     * its end.
     */
    TabsAdapter(FragmentManager fm, F[] fragments, String... titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        // The result of super is stored, not a getItem call, so after the activity is recreated
        // the array points at the fragments that are actually shown.
        fragments[position] = (F) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
