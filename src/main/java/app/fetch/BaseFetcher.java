/*
 * Keeps each camera's fetch state (idle, fetching, done) under one lock, plus the running fetch
 * subscriptions; subclasses read and set these in fetch and in their paging callbacks, and reset
 * drops both.
 */
package app.fetch;

import android.util.LongSparseArray;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Iterator;
import java.util.List;

import app.contract.ConfigRepository;

public abstract class BaseFetcher
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_FETCHING = 1;
	public static final int STATE_DONE = 2;

	/**
	 * Keyed by camera id; an id never set reads as 0, which is idle.
	 */
	public final LongSparseArray<Integer> fetchStates = new LongSparseArray<>();
	public final Object lock = new Object();
	public final CompositeDisposable disposables = new CompositeDisposable();

	// True when the list is not empty and every camera in it has finished fetching
	public boolean isFetchComplete(List<Long> cameraIds)
	{
		Iterator<Long> iterator = cameraIds.iterator();

		while (iterator.hasNext())
		{
			synchronized (lock)
			{
				if (fetchStates.get(iterator.next(), 0) != 2)
				{
					return false;
				}
			}
		}

		// Reached only if no id returned early, so an empty list gives false.
		return cameraIds.size() > 0;
	}

	public void reset()
	{
		synchronized (lock)
		{
			fetchStates.clear();
		}
		disposables.clear();
	}

	public abstract void fetch(List<Long> cameraIds, ConfigRepository userRightsManager);
}
