package com.norlenex.nubo.feature.zones.fragment.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of a zone card that has more camera thumbnails than one page holds. */
public class ZoneCardViewPager extends ViewPager {

    public ZoneCardViewPager(Context context) {
        super(context);
    }

    public ZoneCardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
