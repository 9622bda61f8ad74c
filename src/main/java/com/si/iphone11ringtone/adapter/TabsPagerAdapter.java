/*
 * Supplies four tab pages, each a new GenralFragment whose index is set to its position, with
 * titles taken from the given array. instantiateItem records each fragment's tag by position, so
 * getFragment can find the live fragment through the fragment manager. getFragment returns null
 * for a position not yet instantiated.
 */
package com.si.iphone11ringtone.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.si.iphone11ringtone.fragments.GenralFragment;

import java.util.HashMap;
import java.util.Map;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    CharSequence titles[];
    private FragmentManager mFragmentManager;
    private Map<Integer, String> mFragmentTags = new HashMap<Integer, String>();

    public TabsPagerAdapter(FragmentManager fm, CharSequence mTitles[]) {
        super(fm);
        mFragmentManager = fm;
        this.titles = mTitles;

    }

    @Override
    public Fragment getItem(int position) {
        GenralFragment indexFragment = new GenralFragment();
        indexFragment.setIndex(position);
        return indexFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the manager already holds rather than a new one,
        // and the tag is recorded in either case.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }


    @Override
    public int getCount() {
        // titles must hold at least 4 entries, or getPageTitle throws.
        return 4;
    }
}
