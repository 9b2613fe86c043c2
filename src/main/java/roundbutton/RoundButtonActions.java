package roundbutton;

/** The animated states of a round capture button with an expandable view behind it. */
public interface RoundButtonActions {
    void animateReset();

    void animateTap();

    void dimButtons();

    void dismiss();

    void hideExpandableView();

    void onStateReset();

    void resetState();

    void restoreAlpha();

    void restoreAlphaByStep();

    void setBackgrounds(int buttonBackground, int expandableViewBackground);

    void setDimmed();
}
