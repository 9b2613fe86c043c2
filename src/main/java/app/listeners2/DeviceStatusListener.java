/*
 * Screen callbacks for a device's status changes and for zone naming.
 */
package app.listeners2;

import mvp.BaseView;

public interface DeviceStatusListener extends BaseView {

    void onStatusChanged(int status);

    void onZoneNamed(long cameraId, String zone);

}
