package subscriptions;

/** Names of the update channels a SubscriptionStore keeps listeners for. */
public final class SubscriptionKeys {

    private static final String JOB_UPDATE = "job.update";

    private SubscriptionKeys() {
    }

    /** The channel that carries updates of server jobs, one topic per job id. */
    public static String jobUpdateKey() {
        return JOB_UPDATE;
    }
}
