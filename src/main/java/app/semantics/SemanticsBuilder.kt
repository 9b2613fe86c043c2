/*
 * Acts as a semantics block that stores a SemanticsOffset under the key returned by offsetKey().
 */
package app.semantics

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class SemanticsBuilder(
    private val state: State<Offset>,
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        applySemantics(receiver = receiver)
    }

    fun applySemantics(receiver: SemanticsPropertyReceiver) {
        // A new SemanticsOffset is built on each invocation, and it holds the State itself rather
        // than a snapshot value.
        receiver.set(offsetKey(), SemanticsOffset(state = state))
    }
}
