/*
 * Supplies the fragments for a tab pager: position 0 is a customer detail tab and every other
 * position is an activity tab. The page count is fixed at construction, so a count above two
 * repeats activity tabs.
 */
package com.jd.registration.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jd.registration.activity.ActivityTab;
import com.jd.registration.activity.CustDetailTab;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public CustDetailTab custDetailTab;
    public ActivityTab activityTab;

    public int mNoOfTabs;


    public MyFragmentPagerAdapter(FragmentManager fm, int NumOfTabs) {
        // This behaviour moves only the visible fragment to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNoOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // A new fragment is created on every call, so the public fields always point to the latest
        // instance of each tab.
        switch (position) {
            case 0:
                custDetailTab = new CustDetailTab();
                fragment = custDetailTab;
                break;

            default:
                activityTab = new ActivityTab();
                fragment = activityTab;
                break;

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mNoOfTabs;
    }


}
