/*
 * Builds the JSON body for adding a camera, and Gson writes each field under its SerializedName.
 * The hardware identity is a string map built by one of three static factories: a single mac
 * entry, a single serial entry, or one entry per network interface. The constructors store that
 * map itself rather than a copy, so the HardwareId and the body share it.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCameraBody {

    private static final String TYPE_MAC = "mac";
    private static final String TYPE_SERIAL = "serial";

    @SerializedName("name")
    private String _name;

    @SerializedName("deviceTypeId")
    private int _deviceTypeId;

    @SerializedName("zoneId")
    private long _zoneId;

    @SerializedName("isPnP")
    private boolean _isPnP;

    @SerializedName("hardwareId")
    private Map<String, String> _hardwareId;

    public static HardwareId newMacHardwareId(String macAddress) {
        String formattedMacAddress = SnifferUtils.getFormattedMacAddress(macAddress, ":");
        return new HardwareId(TYPE_MAC, formattedMacAddress);
    }

    /**
     * Keys are interface card names and values are colon-formatted MACs. A repeated card name
     * overwrites the earlier entry, and an empty list gives an empty map.
     */
    public static HardwareId newNetworkFingerprintHardwareId(List<DoorbellNetworkInterface> ifaces) {
        HardwareId hardwareId = new HardwareId();
        for (DoorbellNetworkInterface iface : ifaces) {
            final String formattedMacAddress = SnifferUtils.getFormattedMacAddress(iface.getMacAddress(), ":");
            hardwareId.addKeyValue(iface.getNetCardName(), formattedMacAddress);
        }
        return hardwareId;
    }

    public static HardwareId newSerialHardwareId(String serial) {
        return new HardwareId(TYPE_SERIAL, serial);
    }

    public AddCameraBody(String name, int typeId, long zoneId, boolean isPnP, HardwareId hardwareId) {
        _name = name;
        _deviceTypeId = typeId;
        _zoneId = zoneId;
        _isPnP = isPnP;
        _hardwareId = hardwareId.keyValues;
    }

    /**
     * Leaves deviceTypeId at 0 and isPnP at false, which Gson still writes because they are
     * primitives.
     */
    public AddCameraBody(String name, long zoneId, HardwareId hardwareId) {
        _name = name;
        _zoneId = zoneId;
        _hardwareId = hardwareId.keyValues;
    }

    public static class HardwareId {
        private Map<String, String> keyValues = new HashMap<>();

        private void addKeyValue(String key, String value) {
            this.keyValues.put(key, value);
        }

        /**
         * Private constructors keep creation inside the factories above.
         */
        private HardwareId() {
        }

        private HardwareId(String key, String value) {
            keyValues.put(key, value);
        }
    }
}
