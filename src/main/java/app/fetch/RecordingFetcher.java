/*
 * Pages through each camera's recordings from the recordings Api, saving every page to the
 * HistoryRepository. fetch starts a paging chain for each camera that is idle or done and skips
 * any camera still fetching. Each request passes the camera's current countHistory value, and a
 * page shorter than PAGE_SIZE ends paging. The error and completion callbacks set the camera to
 * idle or done.
 */
package app.fetch;

import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import recordingsapi.Api;

import recording.Recording;

import app.contract.ConfigRepository;
import app.contract.HistoryRepository;

public final class RecordingFetcher extends BaseFetcher
{
	public final static String TAG = "RecordingFetcherImpl";
	public static final int PAGE_SIZE = 50;
	public final Api api;
	public final HistoryRepository recordingManager;

	public RecordingFetcher(Api api, HistoryRepository recordingManager)
	{
		this.api = api;
		this.recordingManager = recordingManager;
	}

	private ObservableSource<List<Recording>> pageRequest(long cameraId, Integer page) throws Exception
	{
		return fetchRecordingPage(cameraId);
	}

	private boolean shouldStopPaging(long cameraId, List<Recording> list) throws Exception
	{
		return processBatch(cameraId, list);
	}

	public static void handleRecordings(List<Recording> list) throws Exception
	{

	}

	private void onFetchError(long cameraId, Throwable throwable) throws Exception
	{
		onError(throwable, cameraId);
	}

	private void onComplete(long cameraId) throws Exception
	{
		onFetchComplete(cameraId);
	}

	public final Observable<List<Recording>> fetchRecordingPage(long cameraId)
	{
		// countHistory is called anew for each page, after processBatch has saved the previous
		// one; the page number from startFetch is not passed on.
		return api.getRecordings(cameraId, PAGE_SIZE,
				recordingManager.countHistory(cameraId))
				.subscribeOn(Schedulers.io())
				.toObservable();
	}

	public final void startFetch(long cameraId)
	{
		// concatMap requests pages one at a time, and takeUntil saves each through processBatch
		// until it returns true. Only the inner request is subscribed on io; observeOn moves the
		// subscribe callbacks to io.
		disposables.add
				(
						Observable.range(0, Integer.MAX_VALUE)
								.concatMap(page -> pageRequest(cameraId, page))
								.takeUntil((List<Recording> list) -> shouldStopPaging(cameraId, list))
								.observeOn(Schedulers.io())
								.subscribe
										(
												RecordingFetcher::handleRecordings,
												throwable -> onFetchError(cameraId, throwable),
												() -> onComplete(cameraId)
										)
				);
	}

	public final void onError(Throwable throwable, long targetCameraId)
	{
		Logger2.warn(TAG, "onError()::" + targetCameraId + "::Failed: " + throwable.getMessage());
		// On failure an empty list is saved for the camera and it returns to idle, so the next
		// fetch retries.
		recordingManager.saveHistory(targetCameraId, Collections.emptyList());
		synchronized (lock)
		{
			fetchStates.put(targetCameraId, STATE_IDLE);
		}
	}

	public final void onFetchComplete(long targetCameraId)
	{
		Logger2.info(TAG, "onFetchComplete()::" + targetCameraId);
		synchronized (lock)
		{
			fetchStates.put(targetCameraId, STATE_DONE);
		}
	}

	public final boolean processBatch(long targetCameraId, List<Recording> recordings)
	{
		recordingManager.saveHistory(targetCameraId, recordings);
		// With PAGE_SIZE 50, a page of 50 keeps paging, while a page of 37, or an empty one, ends
		// it.
		return recordings.size() < PAGE_SIZE;
	}

	@Override
	public void fetch(List<Long> cameraIds, ConfigRepository userRightsManager)
	{
		// Gated on the same event-or-recording view rights as the event fetcher.
		if (!userRightsManager.getConfig().canViewEvents() && !userRightsManager.getConfig().canViewRecordings())
		{
			return;
		}

		synchronized (lock)
		{
			for (long cameraId : cameraIds)
			{
				String cameraName = M2Application.getCameraManager().getCameraName(cameraId) + "::" + cameraId;

				int state = fetchStates.get(cameraId, 0);
				// Idle and done cameras restart with the same call, since this fetcher has no
				// since-last-sync mode.
				switch (state)
				{
					case 0: // First time
						Logger2.debug(TAG, "fetch()::Start::" + cameraName);
						fetchStates.put(cameraId, STATE_FETCHING);
						startFetch(cameraId);
						continue;
					case 1: // In progress
						Logger2.debug(TAG, "fetch()::In progress::" + cameraName);
						continue;
					case 2: // Complete
						Logger2.debug(TAG, "fetch()::Complete::" + cameraName);
						fetchStates.put(cameraId, STATE_FETCHING);
						startFetch(cameraId);
						continue;
				}
			}
		}
	}
}
