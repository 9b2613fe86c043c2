/*
 * Holds one raw SDP line plus a copy lowercased once with Locale.US, which lookups match against
 * so that searches ignore case.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import java.util.Locale;

public class SdpParameter {
    String _line;
    String _lineLowCase;

    public SdpParameter(String line) {
        this._line = line;
        this._lineLowCase = line.toLowerCase(Locale.US);
    }

    public String getLine() {
        return this._line;
    }

    public String getLineLowCase() {
        return this._lineLowCase;
    }

    public String toString() {
        return this._line;
    }
}
