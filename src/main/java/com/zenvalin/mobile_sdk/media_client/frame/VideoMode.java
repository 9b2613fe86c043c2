package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.HashMap;
import java.util.Locale;

/**
 * Enumeration for the video codec
 */
public enum VideoMode {
    /**
     * No type defined
     */
    UNKNOWN("unknown", "unknown", "Unknown codec", ""),
    /**
     * MPEG4 type.
     */
    MPEG4("mp4v", "mp4v", "MPEG 4", "MP4V-ES"),
    /**
     * MJPEG type.
     */
    MJPEG("jpeg", "jpeg", "Motion JPEG", "JPEG"),
    /**
     * H264 type.
     */
    H264("h264", "avc1", "H264", "H264");

    private static final HashMap<String, VideoMode> _list = new HashMap<>();
    private static final HashMap<String, VideoMode> _listIso = new HashMap<>();

    static {
        // Runs after all constants exist. Keys are lower-cased with Locale.US so lookups do not
        // depend on the device locale.
        for (VideoMode mode : values()) {
            _list.put(mode.getFourCC().toLowerCase(Locale.US), mode);
        }
        // A separate map is needed because the ISO codes differ from the plain ones, for example
        // H264 maps from "avc1".
        for (VideoMode mode : values()) {
            _listIso.put(mode.getIsoFourCC().toLowerCase(Locale.US), mode);
        }
    }

    private String _name;
    private String _fourCC;
    private String _rtpAVProfile;
    private String _isoFourCC;

    /**
     * Constructor
     *
     * @param fourCC        the short form of the codec (4cc)
     * @param isofourCC     the ISO short form of the codec (4cc)
     * @param name          the human-readable name
     * @param rtpAVProfile  the profile name for RTP
     */
    VideoMode(String fourCC, String isofourCC, String name, String rtpAVProfile) {
        this._fourCC = fourCC;
        this._isoFourCC = isofourCC;
        this._name = name;
        this._rtpAVProfile = rtpAVProfile;
    }

    /**
     * Method to get the {@link VideoMode} for a given fourCC
     *
     * @param fourCC the fourCC to look for
     * @return the definition for the given fourCC
     */
    public static VideoMode getVideoModeByFourCC(String fourCC) {
        // The lookup is case-insensitive. It returns null for an unregistered code and throws
        // NullPointerException for a null argument.
        return _list.get(fourCC.toLowerCase(Locale.US));
    }

    /**
     * Method to get the {@link VideoMode} for a given iso fourCC
     *
     * @param isofourCC the fourCC to look for
     * @return the definition for the given fourCC
     */
    public static VideoMode getVideoModeByIsoFourCC(String isofourCC) {
        return _listIso.get(isofourCC.toLowerCase(Locale.US));
    }

    /**
     * Get the fourCC to be written into the muxer
     *
     * @return the fourCC to be written into the muxer
     */
    public String getFourCC() {
        return _fourCC;
    }

    /**
     * Get the isoFourcc
     * @return isofourcc
     */
    public String getIsoFourCC() {
        return _isoFourCC;
    }

    /**
     * Returns the string to set into RTP SDP
     *
     * @return the profile to be used on RTP
     */
    public String getRTPAVProfile() {
        return _rtpAVProfile;
    }

    /**
     * Human readable description for the video codec
     */
    public String toString() {
        // Returns the readable name, such as "MPEG 4", not the enum constant name.
        return _name;
    }
}
