/*
 * Declares a host that takes one listener offering a check, canProceed, and an action, perform.
 */
package actions;

public interface ActionHost {

    public void setActionListener(ActionListener listener);

    public static interface ActionListener {

        public boolean canProceed();

        public void perform();
    }

}
