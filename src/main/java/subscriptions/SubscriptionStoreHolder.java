package subscriptions;

/** The one SubscriptionStore of the app, shared by the server-job managers. */
public final class SubscriptionStoreHolder {

    public static final SubscriptionStore INSTANCE = new SubscriptionStore();

    private SubscriptionStoreHolder() {
    }
}
