package com.zenvalin.mobile_sdk.doorbell.model;

import java.util.Map;

/** One Wi-Fi network a doorbell sees (wlan.cgi scanWlanDevices): SSID, encryption and quality. */
public class DoorbellVisibleWifi {
    private final String _ssid;
    private final String _encryption;
    private final int _linkQuality;

    private DoorbellVisibleWifi(String ssid, String encryption, int linkQuality) {
        _ssid = ssid;
        _encryption = encryption;
        _linkQuality = linkQuality;
    }

    /** Parses one "wlanDevice[N]" item, e.g. ".SSID=Home\n.EncrAlgr=3\n.LinkQuality=80". */
    public static DoorbellVisibleWifi parseInput(String input) {
        Map<String, String> fields = CgiParser.parseFields(input);
        int linkQuality = 0;
        try {
            linkQuality = Integer.parseInt(fields.get("LinkQuality"));
        } catch (NumberFormatException e) {
            // Missing or not a number: reported as no signal.
        }
        return new DoorbellVisibleWifi(fields.get("SSID"), fields.get("EncrAlgr"), linkQuality);
    }

    public String getSsid() {
        return _ssid;
    }

    public String getEncryption() {
        return _encryption;
    }

    public int getLinkQuality() {
        return _linkQuality;
    }
}
