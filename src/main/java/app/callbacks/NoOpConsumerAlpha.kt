/*
 * Singleton CallbackResult handler that ignores its argument and does nothing at all.
 */
package app.callbacks

import model.CallbackResult

object NoOpConsumerAlpha : Function1<CallbackResult, Unit> {

    override fun invoke(result: CallbackResult) {
    }
}
