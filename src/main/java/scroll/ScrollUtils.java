package scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Scroll set-up of the app's lists. */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /** Sets the list's over-scroll behaviour (a View.OVER_SCROLL_* mode; 0 = always) and keeps its size fixed. */
    public static void setUp(RecyclerView recyclerView, int overScrollMode) {
        recyclerView.setOverScrollMode(overScrollMode == 0 ? View.OVER_SCROLL_ALWAYS : overScrollMode);
        recyclerView.setHasFixedSize(true);
    }
}
