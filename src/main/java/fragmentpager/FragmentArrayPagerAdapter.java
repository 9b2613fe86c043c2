/*
 * Serves a fixed array of fragments to a view pager as pages, one per array slot in array order,
 * without page titles.
 */
package fragmentpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.annotation.NonNull;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    public final Fragment[] fragments;

    public FragmentArrayPagerAdapter(@NonNull FragmentManager fm, @NonNull Fragment[] fragments)
    {
        super(fm);

        this.fragments = fragments;
    }
    @Override
    public int getCount() {
        // The page count follows the array length, so an empty array gives no pages.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes the array directly, so page 0 is the first element.
        return fragments[position];
    }
}
