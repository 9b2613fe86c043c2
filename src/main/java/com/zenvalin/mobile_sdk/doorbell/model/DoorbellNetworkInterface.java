package com.zenvalin.mobile_sdk.doorbell.model;

import java.util.Map;

/** One network interface of a doorbell (netApp.cgi getInterfaces): card name and MAC address. */
public class DoorbellNetworkInterface {
    private final String _netCardName;
    private final String _macAddress;

    private DoorbellNetworkInterface(String netCardName, String macAddress) {
        _netCardName = netCardName;
        _macAddress = macAddress;
    }

    /** Parses one "netInterface[N]" item, e.g. ".Name=eth2\n.PhysicalAddress=00:11:22:33:44:55". */
    public static DoorbellNetworkInterface parseInput(String input) {
        Map<String, String> fields = CgiParser.parseFields(input);
        return new DoorbellNetworkInterface(fields.get("Name"), fields.get("PhysicalAddress"));
    }

    public String getMacAddress() {
        return _macAddress;
    }

    public String getNetCardName() {
        return _netCardName;
    }
}
