/*
 * Carries a camera id and a timestamp to the daily summary screen. createIntent writes both as
 * long extras, and fromIntent reads them back, giving -1 for any that are absent.
 */
package app.summary;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.nubo.feature.summary.DailySummaryActivity;

public class DailySummaryRoute extends navigation.Route {

    public static final String TIMESTAMP_KEY = "Timestamp";

    public long cameraId;
    public long timestamp;

    public DailySummaryRoute(long cameraId, long timestamp) {
        this.cameraId = cameraId;
        this.timestamp = timestamp;
    }

    public static DailySummaryRoute fromIntent(Intent intent) {
        return new DailySummaryRoute(
                intent.getLongExtra("CAMERA_ID", -1), intent.getLongExtra(TIMESTAMP_KEY, -1)
        );
    }

    @Override
    public Intent createIntent(Activity source) {
        Intent intent = new Intent(source, DailySummaryActivity.class);
        intent.putExtra("CAMERA_ID", cameraId);
        intent.putExtra(TIMESTAMP_KEY, timestamp);
        return intent;
    }

    public long getCameraId() {
        return cameraId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
