/*
 * Extension on View that returns the owner found by the savedstate library's
 * findViewTreeSavedStateRegistryOwner, or null when none is found.
 */
package app.savedstate

import android.view.View
import androidx.savedstate.findViewTreeSavedStateRegistryOwner

/**
 * HIDDEN level means Kotlin source cannot call this function at all.
 */
@Deprecated(
  message = "Replaced by View.findViewTreeSavedStateRegistryOwner() from savedstate module",
  replaceWith = ReplaceWith(
    "findViewTreeSavedStateRegistryOwner()",
    "androidx.savedstate.findViewTreeSavedStateRegistryOwner"
  ),
  level = DeprecationLevel.HIDDEN
)
fun View.findViewTreeSavedStateRegistryOwner2(): androidx.savedstate.SavedStateRegistryOwner? {
  return findViewTreeSavedStateRegistryOwner()
}
