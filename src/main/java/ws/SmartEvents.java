package ws;

import com.norlenex.nubo.application.M2Application;

import billing.ClvrStatus;
import io.reactivex.Observable;

/** Whether the user's plan includes the video summary of a camera's day (the timeline's share button). */
public final class SmartEvents {

    private SmartEvents() {
    }

    public static Observable<Boolean> observe(long cameraId) {
        return M2Application.getSubscriptionRepository()
                .getSubscriptionCapabilities()
                .map(ClvrStatus::getHasClvr)
                .toObservable();
    }
}
