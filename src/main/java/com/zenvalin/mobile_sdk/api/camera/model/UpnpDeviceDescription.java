/*
 * Maps a UPnP device description XML document onto fields. strict=false skips unknown elements,
 * while a missing element other than macAddress fails deserialization.
 */
package com.zenvalin.mobile_sdk.api.camera.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "root", strict = false)
public class UpnpDeviceDescription {
    /**
     * Only the root's device element is read.
     */
    @Element(name = "device")
    public Device device;

    @Root(name = "device", strict = false)
    public static class Device {
        @Element(name = "manufacturer")
        public String manufacturer;

        @Element(name = "modelNumber")
        public String modelNumber;

        @Element(name = "serialNumber")
        public String serialNumber;

        @Element(name = "presentationURL")
        public String presentationUrl;

        @Element(name = "macAddress", required = false)
        public String macAddress;
    }
}
