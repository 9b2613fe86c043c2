package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Defines an object that has an [SavedStateRegistry].
 *
 * These objects also always have a [androidx.lifecycle.Lifecycle].
 */
interface SavedStateRegistryOwner
  : LifecycleOwner {
  // The controller reads the inherited lifecycle from this owner to attach and restore.
  val savedStateRegistry: SavedStateRegistry
}
