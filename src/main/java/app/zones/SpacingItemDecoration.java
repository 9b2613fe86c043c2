/*
 * Adds a bottom gap of spacing pixels to each item and, when addRightSpacing is set, a right gap
 * too; top and left insets are not set here.
 */
package app.zones;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public boolean addRightSpacing;

    public SpacingItemDecoration(int spacing, boolean addRightSpacing) {
        this.spacing = spacing;
        this.addRightSpacing = addRightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;

        if (this.addRightSpacing) {
            outRect.right = spacing;
        }
    }
}
