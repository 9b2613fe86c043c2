/*
 * Lets only one runner at a time execute a Repeatable: acquire flips a shared counter from 1 to 0
 * and succeeds for just one caller, release sets it back and wakes waiters, and
 * ConditionalRepeater calls these around each run and parks the losers in waitFor.
 */
package com.zenvalin.mobile_sdk.media_client.util.concurrent;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class RepeatController<E extends Throwable> {

	private static final String LOG_TAG = "RepeatController";

	private AtomicInteger _semaphore = new AtomicInteger(1);

	public boolean acquire() {
		return _semaphore.compareAndSet(1, 0);
	}

	public void execute(Repeatable<E> runnable, Condition condition) throws E {
		new ConditionalRepeater<E>(this, condition, runnable).run();
	}

	public synchronized void release() {
		if (!_semaphore.compareAndSet(0, 1)) {
			Log.e(LOG_TAG, "Somehow found not 0 at end of worker thread. Current value: " + _semaphore.get());
			_semaphore.set(1);
		}

		notifyAll();
	}

	public synchronized void waitFor() {
		try {
			// Returns on a release or after two seconds, so the caller's loop rechecks its
			// condition at least that often.
			wait(2000);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
