/*
 * Builds an offset on demand by applying a function held in a State to a fixed Density and adding
 * the result to a mutable start offset.
 */
package app.semantics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.unit.Density

internal class ClampedOffsetLambda(
    private val input: Density,
    private val lambda: State<(Density) -> Offset>,
    private val start: MutableState<Offset>,
) : () -> Offset {

    override operator fun invoke(): Offset {
        return computeOffset()
    }

    fun computeOffset(): Offset {
        // The function is fetched through its State on every call, not captured once at
        // construction.
        val offset = readFunction(
            state = lambda,
        )(input)

        // Only known when both the start and the computed offset are specified.
        return if (readMutableOffset(state = start).isSpecified && offset.isSpecified) {
            // Example: a start of (10, 5) and a computed (2, 3) give (12, 8).
            readMutableOffset(state = start).plus(other = offset)
        } else {
            Offset.Unspecified
        }
    }
}
