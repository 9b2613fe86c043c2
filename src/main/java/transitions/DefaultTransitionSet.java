package transitions;

import androidx.transition.c_2;
import androidx.transition.s_2;

import transitioneffects.CustomTransition;

public class DefaultTransitionSet extends s_2 {

    /**
     * Calls b1 with 0, then adds three transitions in this order.
     */
    public DefaultTransitionSet() {
        b1(0);
        P0(new c_2());
        P0(new androidx.transition.d_2());
        P0(new CustomTransition());
    }
}
