/*
 * Enumerates the failure kinds a camera stream can report, each constant carrying a fixed
 * human-readable description that getDescription returns unchanged.
 */
package com.zenvalin.mobile_sdk.media_client.exception;

public enum CameraStreamError {
    /**
     * Each description is a plain phrase except the one for FRAME_TIMEOUT, whose text ends with a
     * colon and a space, so a message built from it reads as intended only when more text follows.
     */
    UNAUTHORIZED("not authorised"), NOT_OK(
            "the connection replied with a HTTP response that was not 2xx (OK)."), UNAVAILABLE("unavailable"), READ_ERROR(
            "read error"), UNEXPECTED_RETURN("unexpected return"), INVALID_URL("invalid url"), UNSUPPORTED("unsupported"), NO_AUDIO_AVAILABLE(
            "audio from the camera microphone is requested but not available"), NO_SUPPORTED_AUDIO_FORMAT(
            "audio from the camera microphone is being transmitted but not in a format that SDK supports"), ERROR_RETURN(
            "error return"), MEMORY_ERROR("memory error"), INVALID_VALUE("invalid value"), NO_METASTREAM(
            "no metastream"), LOW_BANDWIDTH_ERROR("low bandwidth error"), DECODER_ERROR("decoder error"), END_OF_STREAM(
            "end of stream"), FRAME_TIMEOUT("no frame during fixed time period: "), INVALID_AUDIO_FORMAT(
            "audio format is not valid"), INVALID_VIDEO_FORMAT("video format is not valid"), JPEG_ERROR("JPEG error"),

    NO_FRAME_AVAILABLE_ERROR("no frame available");
    private String _description;

    CameraStreamError(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

}
