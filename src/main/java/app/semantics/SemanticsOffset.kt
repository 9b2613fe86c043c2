/*
 * Exposes a State<Offset> as a no-argument function that reads the current offset each time it is
 * called.
 */
package app.semantics

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

internal class SemanticsOffset(
    private val state: State<Offset>,
) : () -> Offset {

    override fun invoke(): Offset {
        return computeOffset()
    }

    fun computeOffset(): Offset {
        return readOffset(state = state)
    }
}
