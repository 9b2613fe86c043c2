package com.zenvalin.mobile_sdk.media_client.util.concurrent;

class ConditionalRepeater<E extends Throwable> {

	private RepeatController<E> _controller;
	private Condition _condition;
	private Repeatable<E> _runnable;

	public ConditionalRepeater(RepeatController<E> controller, Condition condition, Repeatable<E> runnable) {
		_controller = controller;
		_condition = condition;
		_runnable = runnable;
	}

	public void run() throws E {
		// The condition is rechecked after every run and every wait, so the loop ends once it
		// evaluates false or the thread is interrupted.
		while (_condition.evaluate() && !Thread.currentThread().isInterrupted()) {
			if (_controller.acquire()) {
				try {
					_runnable.run();
				}
				finally {
					_controller.release();
				}
			}
			else {
				_controller.waitFor();
			}
		}
	}
}
