package com.zenvalin.mobile_sdk.media_client.util.concurrent;

/** One step of work that a repeater runs again and again; it may throw E. */
public interface Repeatable<E extends Throwable> {

	void run() throws E;
}
