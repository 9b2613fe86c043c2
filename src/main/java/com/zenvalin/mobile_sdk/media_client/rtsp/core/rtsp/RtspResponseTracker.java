/*
 * Lets one thread block until the RTSP reply with a given CSeq arrives, while another thread
 * delivers replies. addResponse stores the reply, records its arrival time by CSeq and wakes every
 * waiter. waitForResponse waits under the same monitor for up to 30 seconds, then removes and
 * returns the match or throws TimeoutException. A shared static timer runs each instance's cleanup
 * task every 60 seconds, dropping arrival records older than 90 seconds, and close cancels that
 * task.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

/**
 * Utility class for RTSP response tracking
 *
 */
public class RtspResponseTracker {

	private static final String LOG_TAG = "RtspResponseTracker";

	private static final long OLD_RESPONSES_THRESHOLD_IN_MS = 90000;
	private static final long TIMER_RATE_IN_MS = 60000;

	/**
	 * Static, so the cleanup tasks of all trackers run on this one timer thread.
	 */
	private static Timer TIMER = new Timer();

	private List<RtspResponse> _responses = new ArrayList<RtspResponse>();
	private Map<Integer, Long> _received = new TreeMap<Integer, Long>();
	
	private TimerTask _task = new TimerTask() {
		@Override
		public void run() {
			// Arrival records older than 90 seconds are dropped. For example, a run at time 100000
			// ms removes entries stamped before 10000 ms.
			long threshold = System.currentTimeMillis() - OLD_RESPONSES_THRESHOLD_IN_MS;
			
			synchronized (RtspResponseTracker.this) {
				Iterator<Map.Entry<Integer,Long>> it = _received.entrySet().iterator();
				
				while(it.hasNext()) {
					Map.Entry<Integer,Long> entry = it.next();
					if(entry.getValue() < threshold)
						it.remove();
				}
			}
		}
	};
	
	public RtspResponseTracker() {		
		// The first cleanup runs 60 seconds after construction and then every 60 seconds.
		TIMER.schedule(_task, TIMER_RATE_IN_MS, TIMER_RATE_IN_MS);
	} 

	public synchronized void addResponse(RtspResponse response) {
		Log.d(LOG_TAG, "addResponse()::" + response);
		_received.put(response.getCseq(), System.currentTimeMillis());
		_responses.add(response);
		notifyAll();
	}

	public void close() {
		if(_task != null)
			_task.cancel();
	}

	public boolean isReceived(int cesq) {
		return _received.containsKey(cesq);
	}

	public synchronized RtspResponse waitForResponse(int cseq) throws TimeoutException {
		RtspResponse response = new RtspResponse(cseq);

		long threshold = System.currentTimeMillis() + 30000L;
		// contains uses RtspResponse.equals, which matches on CSeq alone. The 3-second wait cap
		// makes the 30-second deadline get rechecked even when no notify arrives.
		while (!_responses.contains(response) && threshold > System.currentTimeMillis()) {
			try {
				wait(3000L);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and waiting stops, so the call then throws
				// TimeoutException unless the reply is already stored.
				Thread.currentThread().interrupt();
				break;
			}
		}

		if (!_responses.contains(response))
			throw new TimeoutException();

		Log.d(LOG_TAG, "found response: "+response);

		// Removing by index returns the stored full reply, not the bare key, and stops it from
		// matching a later wait.
		return _responses.remove(_responses.indexOf(response));
	}
}
