/*
 * Accepts a CallbackResult and discards it without reading it or acting on it.
 */
package app.callbacks

import model.CallbackResult

object NoOpConsumerBeta : Function1<CallbackResult, Unit> {

    override fun invoke(result: CallbackResult) { /* no-op */ }
}
