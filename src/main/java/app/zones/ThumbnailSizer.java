package app.zones;

import android.content.res.Resources;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

public class ThumbnailSizer {
    public static final int FILL_FACTOR = 8;
    public static final int PAIR_FACTOR = 2;
    /**
     * 8 / 2 gives at most 4 thumbnails per row.
     */
    public static final int MAX_THUMBNAILS = FILL_FACTOR / PAIR_FACTOR;
    public static final int SPACING;
    public static final int LABEL_HEIGHT;

    public final int containerWidth;
    public final int thumbnailWidth;

    static {
        // Read once when the class loads. A later configuration change does not update these
        // values.
        Resources res = M2Application.getInstance().getResources();
        SPACING = res.getDimensionPixelSize(R.dimen.zone_card_spacing);
        LABEL_HEIGHT = res.getDimensionPixelSize(R.dimen.text_normal) +
                res.getDimensionPixelSize(R.dimen.standard_4dp) * 2;
    }

    public ThumbnailSizer(int containerWidth) {
        this.containerWidth = containerWidth;
        this.thumbnailWidth = computeThumbnailWidth(containerWidth);
    }

    public final int computeThumbnailWidth(int availableWidth) {
        // Integer division floors before doubling. Example: with width 1000 and SPACING 10, (1000
        // - 40) / 4 = 240, times 2 is 480, plus 10 is 490. That is one thumbnail spanning two
        // slots and the gap between them.
        return (availableWidth - SPACING * MAX_THUMBNAILS) / MAX_THUMBNAILS * PAIR_FACTOR + SPACING;
    }

    /**
     * Determines width of a single thumbnail when at least {@code requiredSize} thumbnails
     * must be displayed within this container.
     * @param requiredSize Minimum number to thumbnails to be displayed.
     * @return Determined thumbnail width after taking account spacing.
     */
    public int thumbnailWidthFor(int requiredSize) {
        int limit = Math.min(requiredSize, MAX_THUMBNAILS);

        // Example: with thumbnailWidth 490, SPACING 10 and limit 2, 500 * 2 = 1000 fits within
        // 1000.
        if ((thumbnailWidth + SPACING) * limit <= containerWidth) {
            return thumbnailWidth;
        }

        // Example: width 1000 and limit 4 give (1000 - 40) / 4 = 240. A limit of 0 or less returns
        // early above when the width is not negative, so this never divides by zero.
        return (containerWidth - SPACING * limit) / limit;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

}
