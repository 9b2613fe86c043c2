package listener;

/** Told when the user confirms the action a dialog asks about. */
public interface ActionListener {

    void onAction();
}
