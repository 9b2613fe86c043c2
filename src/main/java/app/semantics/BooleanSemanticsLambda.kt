/*
 * Wraps a State<Offset> as a no-argument predicate that reports whether its current offset is
 * specified.
 */
package app.semantics

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified

internal class BooleanSemanticsLambda(
    private val state: State<Offset>,
) : () -> Boolean {

    override fun invoke(): Boolean {
        return readOffset(state = state).isSpecified
    }
}
