/*
 * Screen callback that the firmware update presenter calls to close the screen.
 */
package app.firmware3;

public interface FirmwareChangelogView {

    void finish();

}
