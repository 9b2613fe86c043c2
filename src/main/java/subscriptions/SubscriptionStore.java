package subscriptions;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.JobListener;
import jobs.ApiResponse;

/** Keeps the job-update listeners per channel and topic (job id), each under its own subscription id. */
public class SubscriptionStore {

    /** "key/topic" -> (subscription id -> listener). */
    private final Map<String, Map<String, JobListener<? extends ApiResponse>>> listeners =
            new ConcurrentHashMap<>();
    /** topic -> the "key/topic" it was subscribed under, for unsubscribe(topic, id). */
    private final Map<String, String> channels = new ConcurrentHashMap<>();

    /**
     * Registers the listener for the updates of one topic on a channel.
     *
     * @return the subscription id that unsubscribe takes, or null if the key or topic is missing
     */
    @Nullable
    public String subscribe(JobListener<? extends ApiResponse> listener, String key, String topic) {
        if (listener == null || key == null || topic == null) {
            return null;
        }
        final String channel = key + "/" + topic;
        final String subscriptionId = UUID.randomUUID().toString();
        listeners.compute(channel, (c, byId) -> {
            final Map<String, JobListener<? extends ApiResponse>> current =
                    byId != null ? byId : new ConcurrentHashMap<>();
            current.put(subscriptionId, listener);
            return current;
        });
        channels.put(topic, channel);
        return subscriptionId;
    }

    /** Removes the listener registered for the topic under the subscription id. */
    public void unsubscribe(String topic, String subscriptionId) {
        final String channel = channels.get(topic);
        if (channel == null) {
            return;
        }
        listeners.computeIfPresent(channel, (c, byId) -> {
            byId.remove(subscriptionId);
            if (byId.isEmpty()) {
                channels.remove(topic);
                return null;
            }
            return byId;
        });
    }

    /** Hands a pushed update to every listener of its topic on the channel. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void publish(String key, String topic, ApiResponse update) {
        final Map<String, JobListener<? extends ApiResponse>> byId = listeners.get(key + "/" + topic);
        if (byId == null) {
            return;
        }
        for (JobListener listener : byId.values()) {
            listener.onResult(update);
        }
    }
}
