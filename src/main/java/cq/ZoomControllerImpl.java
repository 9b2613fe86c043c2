package cq;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Zooms the timeline in fixed steps of visible time span; it reports each new span and whether
 * zooming further in and out is still possible.
 */
public class ZoomControllerImpl implements ZoomController {

    /** The time span the strip shows at each level, closest first. */
    private static final long[] VISIBLE_SPANS_MS = {
            TimeUnit.MINUTES.toMillis(15),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.HOURS.toMillis(3),
            TimeUnit.HOURS.toMillis(6),
            TimeUnit.HOURS.toMillis(12),
            TimeUnit.HOURS.toMillis(24),
    };
    private static final int DEFAULT_LEVEL = 2;

    private final Consumer<Long> zoomProperties;
    private final Consumer<Boolean> zoomOutEnabled;
    private final Consumer<Boolean> zoomInEnabled;
    private int level = DEFAULT_LEVEL;

    public ZoomControllerImpl(Consumer<Long> zoomProperties, Consumer<Boolean> zoomOutEnabled,
                              Consumer<Boolean> zoomInEnabled) {
        this.zoomProperties = zoomProperties;
        this.zoomOutEnabled = zoomOutEnabled;
        this.zoomInEnabled = zoomInEnabled;
    }

    @Override
    public void initialize(boolean defaultZoom) {
        apply(defaultZoom ? DEFAULT_LEVEL : 0);
    }

    @Override
    public void zoomIn() {
        if (level > 0) {
            apply(level - 1);
        }
    }

    @Override
    public void zoomOut() {
        if (level < VISIBLE_SPANS_MS.length - 1) {
            apply(level + 1);
        }
    }

    private void apply(int newLevel) {
        level = newLevel;
        zoomProperties.accept(VISIBLE_SPANS_MS[level]);
        zoomInEnabled.accept(level > 0);
        zoomOutEnabled.accept(level < VISIBLE_SPANS_MS.length - 1);
    }
}
