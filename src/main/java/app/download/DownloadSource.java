/*
 * Exposes a download as a Flowable stream of integer progress values.
 */
package app.download;

import io.reactivex.Flowable;

public interface DownloadSource {
    Flowable<Integer> observeProgress();
}
