package roundbutton;

import android.view.View;

/** A round button that expands into a larger tappable area, and dims or brightens with the player's controls. */
public interface ExpandableButton {

    void resetAlpha();

    void resetTransition();

    void resetViews();

    void expand();

    void restoreScale();

    void transitionToExpanded();

    void brighten();

    void dim();

    void dimInstantly();

    void dismiss();

    void setOnClickListener(View.OnClickListener listener);

    void setOnTouchListener(View.OnTouchListener listener);

    void setBackgroundResources(int buttonBackground, int expandableViewBackground);
}
