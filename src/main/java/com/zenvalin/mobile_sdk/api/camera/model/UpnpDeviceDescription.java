package com.zenvalin.mobile_sdk.api.camera.model;

import j00.d_2;
import j00.o_2;

/**
 * Maps the device description XML that CameraServiceApi returns from the camera.
 */
@o_2(name = "root", strict = false)
public class UpnpDeviceDescription {
    @d_2(name = "device")
    public Device device;

    @o_2(name = "device", strict = false)
    public static class Device {
        @d_2(name = "manufacturer")
        public String manufacturer;

        @d_2(name = "modelNumber")
        public String modelNumber;

        @d_2(name = "serialNumber")
        public String serialNumber;

        @d_2(name = "presentationURL")
        public String presentationUrl;
    }
}
