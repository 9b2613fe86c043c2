package app.listeners;

import jobs.ApiResponse;

/**
 * Interface app classes can implement to receive job updates.
 */
public interface JobListener<T extends ApiResponse> {
    /**
     * Called when a job result is received.
     * @param result The received result object
     * @see ApiResponse
     */
    void onResult(T result);
}
