package in;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

import androidx.annotation.NonNull;

public class FragmentArrayPagerAdapter extends p_2 {
    public final Fragment[] fragments;

    public FragmentArrayPagerAdapter(@NonNull FragmentManager fm, @NonNull Fragment[] fragments)
    {
        super(fm);

        // Stored by reference, so the caller's later changes to array elements show through.
        this.fragments = fragments;
    }
    @Override
    public int e() {
        return fragments.length;
    }

    @Override
    public CharSequence g(int position) {
        return null;
    }

    @Override
    public Fragment v(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }
}
