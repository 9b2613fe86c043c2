package app.listeners;

import jobs.ApiResponse;

/**
 * Interface app classes can implement to receive camera job events.
 */

public interface JobCompleteListener {
    /**
     * Takes the base ApiResponse, so one listener serves every job type.
     */
    void onComplete(ApiResponse response);
}
