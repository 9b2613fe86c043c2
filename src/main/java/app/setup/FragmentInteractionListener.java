/*
 * Host callback that receives the next SetupStep value chosen by a setup screen.
 */
package app.setup;

public interface FragmentInteractionListener {

    void onStepChanged(@SetupStep int step);
}
