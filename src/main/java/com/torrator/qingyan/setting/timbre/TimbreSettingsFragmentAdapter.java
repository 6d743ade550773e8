/*
 * Supplies the two pages of the timbre settings pager: position 1 is the official list and every
 * other position is the user's list. Each new fragment gets the activity's TimbreInfoFrom as an
 * argument when one exists. It is kept in a map so the activity can find it by position.
 */
package com.torrator.qingyan.setting.timbre;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.torrator.qingyan.bean.tts.TimbreInfoFrom;

import java.util.HashMap;
import java.util.Map;

public class TimbreSettingsFragmentAdapter extends FragmentStateAdapter {

    /**
     * Holds the most recently created fragment for each position; if a page is created again, its
     * entry is replaced. It is empty before the pager first asks for a page.
     */
    private final Map<Integer, TimbreFragment> mFragmentMap = new HashMap<>();

    private TimbreInfoFrom mTimbreInfoFrom;

    public TimbreSettingsFragmentAdapter(@NonNull FragmentActivity fragmentActivity, TimbreInfoFrom timbreInfoFrom) {
        super(fragmentActivity);

        this.mTimbreInfoFrom = timbreInfoFrom;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        switch (position) {
            case 1:
                fragment = new OfficialTimbreFragment();
                break;
            default:
                fragment = new UserTimbreFragment();
                break;
        }

        // 设置参数到 Fragment
        if (mTimbreInfoFrom != null) {
            Bundle args = new Bundle();
            args.putParcelable(TimbreSettingsActivity.PARAM_TIMBRE_INFO_FROM, mTimbreInfoFrom);
            fragment.setArguments(args);
        }

        // Both fragment classes must be TimbreFragment subtypes, or this cast throws.
        mFragmentMap.put(position, (TimbreFragment) fragment);

        return fragment;
    }

    public TimbreFragment getFragment(int position) {
        // Returns null for a position the pager has not created yet.
        return mFragmentMap.get(position);
    }

    @Override
    public int getItemCount() {
        // Must match the number of entries in the activity's tabTitles array.
        return 2;
    }

}
