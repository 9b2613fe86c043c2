package bus;

import org.greenrobot.eventbus.EventBus;

/** The app's one event bus, {@link #BUS}, a greenrobot EventBus of its own scope. */
public final class BusProvider extends EventBus {

    /** Typed as BusProvider because callers keep it in BusProvider variables. */
    public static final BusProvider BUS = new BusProvider();

    private BusProvider() {
    }
}
