/*
 * Handles a CallbackResult by returning Unit directly, with no side effects.
 */
package app.callbacks

import model.CallbackResult

object NoOpConsumerDelta : Function1<CallbackResult, Unit> {

    override fun invoke(result: CallbackResult): Unit = Unit
}
