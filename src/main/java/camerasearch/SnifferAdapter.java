package camerasearch;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferListener;

/** A CameraSnifferListener that ignores every result; subclasses override the ones they need. */
public abstract class SnifferAdapter implements CameraSnifferListener {

    @Override
    public void onError(MobileSdkError error) {
    }

    @Override
    public void onFoundManually(Device device) {
    }
}
