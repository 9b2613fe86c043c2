/*
 * Pages through each camera's events from EventApi and stores every batch in the CameraEventStore.
 * fetch starts a paging chain for each camera that is idle or done and skips cameras still
 * fetching; a first run requests all events, and a rerun asks only for those since the store's
 * last sync. Each page's Link header gives the next page URL, kept per camera in nextPageLinks.
 * processBatch ends paging when that header is absent or the batch is empty, and the chain's
 * callbacks then set the camera to idle or done.
 */
package app.fetch;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import logging.Logger2;

import eventsapi.EventApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import tasks.TaskRunner;

import java.util.Collections;
import java.util.List;

import retrofit2.adapter.rxjava2.Result;

import app.contract.CameraEventStore;
import app.contract.ConfigRepository;
import app.tasks.RecordingScanTask;
import permission.ContextPermissionChecker;

public final class EventFetcher extends BaseFetcher
{
	public final static String TAG = "EventFetcherImpl";
	public final static String LINK_HEADER = "Link";
	public static final int BATCH_SIZE = 200;
	/**
	 * Next-page URL per camera, guarded by its own monitor rather than lock; reset and the last
	 * page remove entries.
	 */
	public final LongSparseArray<String> nextPageLinks = new LongSparseArray<>();
	public final EventApi api;
	public final CameraEventStore eventManager;

	public EventFetcher(EventApi api,
				 CameraEventStore eventManager)
	{
		this.api = api;
		this.eventManager = eventManager;
	}

	@Override
	public void fetch(List<Long> cameraIds, ConfigRepository userRightsManager)
	{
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
				switch (state)
				{
					case 0: // First time
						Logger2.debug(TAG, "fetch()::Start::" + cameraName);
						// Marked fetching before the chain starts, so another fetch call for the
						// same camera is skipped while it runs.
						fetchStates.put(cameraId, STATE_FETCHING);
						startFetch(cameraId, true);
						continue;
					case 1: // In progress
						Logger2.debug(TAG, "fetch()::In progress::" + cameraName);
						continue;
					case 2: // Complete
						Logger2.debug(TAG, "fetch()::Complete::" + cameraName);
						// A done camera is refetched with initialFetch false, so its first page
						// asks only for events since the last sync.
						fetchStates.put(cameraId, STATE_FETCHING);
						startFetch(cameraId, false);
						continue;
				}
			}
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// nextPageLinks has its own monitor, so it is cleared outside lock; with the links gone,
		// the next fetch builds a fresh first-page request.
		synchronized (nextPageLinks)
		{
			nextPageLinks.clear();
		}
	}


	public final void postUpdate()
	{
		TaskRunner.execute(new RecordingScanTask(new ContextPermissionChecker()));
	}

	private ObservableSource<Result<List<CameraEvent>>> pageRequest(long cameraId, boolean initialFetch, Integer page) throws Exception
	{
		return fetchEventPage(cameraId, initialFetch);
	}

	private boolean shouldStopPaging(long cameraId, Result<List<CameraEvent>> result) throws Exception
	{
		return processBatch(cameraId, result);
	}

	public static void handleEvents(Result<List<CameraEvent>> result) throws Exception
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

	public final Observable<Result<List<CameraEvent>>> fetchEventPage(long cameraId, boolean initialFetch)
	{
		String nextLink;
		// Read under the links monitor because processBatch writes it during paging.
		synchronized (nextPageLinks)
		{
			nextLink = nextPageLinks.get(cameraId);
		}
		// First page
		if (nextLink == null)
		{
			// Initial fetch searches all events, later fetches only those since the last sync
			if (initialFetch)
			{
				return api.getEvents(BATCH_SIZE,
						Collections.singletonList(cameraId),
						M2Application.getEventSettings().getEventTypes()).toObservable();
			}
			else
			{
				return api.getEventsSince(BATCH_SIZE,
						Collections.singletonList(cameraId),
						M2Application.getEventSettings().getEventTypes(),
						eventManager.getLastSync()).toObservable();
			}
		}
		else
		{
			return api.getEventsPage(nextLink).toObservable();
		}
	}

	public final void startFetch(long cameraId, boolean initialFetch)
	{
		// Observable.range acts as an unbounded page counter whose value is ignored. concatMap
		// builds each request only after the previous page completes, so it reads the link
		// processBatch just stored. takeUntil runs processBatch on every page, which stores the
		// batch, and ends the chain once that returns true. subscribeOn subscribes on the io
		// scheduler, so fetch returns without waiting.
		disposables.add
				(
						Observable.range(0, Integer.MAX_VALUE)
								.concatMap(page -> pageRequest(cameraId, initialFetch, page))
								.takeUntil((Result<List<CameraEvent>> result) -> shouldStopPaging(cameraId, result))
								.subscribeOn(Schedulers.io())
								.subscribe
										(
												EventFetcher::handleEvents,
												throwable -> onFetchError(cameraId, throwable),
												() -> onComplete(cameraId)
										)
				);
	}

	// Takes the URL between '<' and '>' of a Link header
	public final String parseNextLink(String header)
	{
		// For a header like "<X>; rel=next" this returns X, cutting between the first '<' and the
		// first '>'.
		return header.substring(header.indexOf('<') + 1, header.indexOf('>'));
	}

	public final void onError(Throwable throwable, long targetCameraId)
	{
		Logger2.warn(TAG, "onError()::" + targetCameraId + "::Failed: " + throwable.getMessage());
		// The stored page link is kept, so the next fetch resumes from it; idle lets fetch
		// restart this camera.
		eventManager.addEvents(Collections.emptyList());
		synchronized (lock)
		{
			fetchStates.put(targetCameraId, STATE_IDLE);
		}
	}

	public final void onFetchComplete(long targetCameraId)
	{
		Logger2.info(TAG, "onFetchComplete()::" + targetCameraId);
		// Done makes the next fetch call rerun this camera as a since-last-sync fetch; a recording
		// scan task is then queued.
		synchronized (lock)
		{
			fetchStates.put(targetCameraId, STATE_DONE);
		}
		postUpdate();
	}

	public final boolean processBatch(long cameraId, Result<List<CameraEvent>> result)
	{
		// A failed Result ends paging with an error, so the camera is set back to idle and fetched
		// again.
		if (result.isError())
		{
			Logger2.error(TAG, "processBatch()::Failed", result.error());
			throw new RuntimeException(result.error());
		}

		List<CameraEvent> eventsBatch = result.response().body();

		if (eventsBatch == null)
		{
			Logger2.warn(TAG, "processBatch()::Failed: Response (events list) is null");
			// A null body stops paging but leaves any stored link in place.
			return true;
		}

		eventManager.addEvents(eventsBatch);

		Logger2.debug(TAG, "processBatch()::" + cameraId + "::Fetched " + eventsBatch.size() + " events");

		String header = result.response().headers().get(LINK_HEADER);

		// No Link header or an empty page marks the last page: the link is dropped, so later
		// fetches start from a first-page request, and true ends takeUntil.
		if (TextUtils.isEmpty(header) || eventsBatch.isEmpty())
		{
			synchronized (nextPageLinks)
			{
				nextPageLinks.remove(cameraId);
			}
			return true;
		}
		else
		{
			// Returning false lets concatMap request the next page, which fetchEventPage builds
			// from this stored link.
			String next = parseNextLink(header);
			synchronized (nextPageLinks)
			{
				nextPageLinks.put(cameraId, next);
			}

			return false;
		}
	}
}
