package app.semantics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.unit.Density

/** The semantics key under which [SemanticsBuilder] stores the lambda that reads the offset. */
private val OffsetKey = SemanticsPropertyKey<() -> Offset>("Offset")

internal fun offsetKey(): SemanticsPropertyKey<() -> Offset> = OffsetKey

/** The offset the state holds now. */
internal fun readOffset(state: State<Offset>): Offset = state.value

/** The offset the mutable state holds now. */
internal fun readMutableOffset(state: MutableState<Offset>): Offset = state.value

/** The function the state holds now. */
internal fun readFunction(state: State<(Density) -> Offset>): (Density) -> Offset = state.value
