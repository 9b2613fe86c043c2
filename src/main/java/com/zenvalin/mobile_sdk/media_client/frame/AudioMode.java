/*
 * Lists the audio codecs the frames can carry, each with a four-character code, an ISO code and an
 * RTP/AVP profile name. Reverse lookup from a code or profile string to the mode goes through two
 * maps filled once when the enum class loads.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.HashMap;
import java.util.Locale;

public enum AudioMode {
	g726_16(new byte[] {}, ""), g726_24(new byte[] {}, ""), g726_32(new byte[] {},
			""), g726_40(new byte[] {}, ""), G711_PCM_ULAW("ulaw".getBytes(), ""), G711_PCM_ALAW("alaw".getBytes(),
					"PCMA"), AAC_LC("aacl".getBytes(), "".getBytes(), ""), mp4a("".getBytes(),
							"");

	private static HashMap<String, AudioMode> _fourCCmap;
	private static HashMap<String, AudioMode> _rtpAvpMap;
	static {
		_fourCCmap = new HashMap<String, AudioMode>();
		for (AudioMode value : values()) {
			_fourCCmap.put(new String(value.getFourCC()).toLowerCase(Locale.US), value);
		}

		_rtpAvpMap = new HashMap<String, AudioMode>();
		for (AudioMode value : values()) {
			_rtpAvpMap.put(new String(value.getRtpAvProfile()).toLowerCase(Locale.US), value);
		}
	}

	/**
	 * The argument must not be null; a string that matches no mode returns null.
	 */
	public static AudioMode getAudioModeByFourCC(String fourCCStr) {
		return _fourCCmap.get(fourCCStr.toLowerCase(Locale.US));
	}

	public static AudioMode getAudioModeByRtpAvProfile(String rtpAVProfileStr) {
		return _rtpAvpMap.get(rtpAVProfileStr.toLowerCase(Locale.US));
	}

	private byte[] _fourCC;

	private final byte[] _isoFourCC;

	private String _rtpAVProfile;

	private AudioMode(byte[] fourCC, byte[] isoFourCC, String rtpAVProfile) {
		_fourCC = fourCC;
		_isoFourCC = isoFourCC;
		_rtpAVProfile = rtpAVProfile;
	}

	private AudioMode(byte[] fourCC, String rtpAVProfile) {
		this(fourCC, fourCC, rtpAVProfile);
	}

	public byte[] getFourCC() {
		return _fourCC;
	}

	public byte[] getIsoFourCC() {
		return _isoFourCC;
	}

	public String getRtpAvProfile() {
		return _rtpAVProfile;
	}
}
