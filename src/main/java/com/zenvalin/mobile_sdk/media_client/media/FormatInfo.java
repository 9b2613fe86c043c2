package com.zenvalin.mobile_sdk.media_client.media;

/** Base of the audio and video stream descriptions read from the SDP. */
public abstract class FormatInfo {
}
