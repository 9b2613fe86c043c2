/*
 * Combines bounds, transform and image-matrix changes into one androidx transition that animates
 * all of them at the same time on the views it covers.
 */
package transitions;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

public class DefaultTransitionSet extends TransitionSet {

    /**
     * Runs its three transitions together, added in this order.
     */
    public DefaultTransitionSet() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
