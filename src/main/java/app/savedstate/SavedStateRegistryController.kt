package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/**
 * Controller for [SavedStateRegistry].
 */
class SavedStateRegistryController private constructor(private val owner: SavedStateRegistryOwner) {
  private val savedStateRegistryController: SavedStateRegistry = SavedStateRegistry()
  private var isAttached: Boolean = false

  val savedStateRegistry: SavedStateRegistry
    get() = savedStateRegistryController

  /**
   * Attaches the registry to the owner's lifecycle. Must be called while that
   * lifecycle is still [Lifecycle.State.INITIALIZED].
   */
  fun performAttach() {
    val lifecycle = owner.lifecycle
    // Recreator must observe the lifecycle from its start, so attaching later is rejected rather
    // than missing earlier events.
    if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
      throw IllegalStateException(
        "Restarter must be created only during owner's initialization stage"
      )
    }
    // The Recreator observer is added before the registry attaches to the same lifecycle.
    lifecycle.addObserver(Recreator(owner))
    savedStateRegistryController.performAttach(lifecycle)
    // Only performRestore reads this flag; calling performAttach directly twice would add a second
    // Recreator.
    isAttached = true
  }

  /**
   * Call this method if your owner is created from a saved state.
   *
   * You can pass `null` if you component is created for a first time.
   */
  fun performRestore(savedState: Bundle?) {
    // Attaches lazily so an owner may call performRestore alone during creation.
    if (!isAttached) {
      performAttach()
    }
    val lifecycle = owner.lifecycle
    // Restoring is refused once the owner has reached STARTED or later; CREATED is still allowed.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      throw IllegalStateException(
        "performRestore cannot be called when owner is ${lifecycle.currentState}"
      )
    }
    savedStateRegistryController.performRestore(savedState)
  }

  /**
   * Call this method when your owner can provide data for a saved state.
   */
  fun performSave(outBundle: Bundle) {
    savedStateRegistryController.performSave(outBundle)
  }

  companion object {
    /**
     * Creates a new [SavedStateRegistryController] associated with the given [SavedStateRegistryOwner].
     *
     * @param owner [SavedStateRegistryOwner].
     */
    @JvmStatic fun create(
      owner: SavedStateRegistryOwner
    ): SavedStateRegistryController {
      // The constructor is private, so this is the only way to build a controller.
      return SavedStateRegistryController(owner)
    }
  }
}
