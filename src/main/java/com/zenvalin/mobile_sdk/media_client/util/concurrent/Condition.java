package com.zenvalin.mobile_sdk.media_client.util.concurrent;

/** A test that a repeater asks before each run: the loop goes on while it holds. */
public interface Condition {

	boolean evaluate();
}
