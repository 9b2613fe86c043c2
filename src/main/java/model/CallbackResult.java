package model;

/** The result a callback is handed; app.callbacks.NoOpConsumerAlpha takes it and drops it. */
public class CallbackResult {
}
