/*
 * Stateless singleton that takes any CallbackResult and returns Unit without doing anything.
 */
package app.callbacks

import model.CallbackResult

object NoOpConsumerGamma : Function1<CallbackResult, Unit> {

    override fun invoke(result: CallbackResult): Unit = Unit
}
