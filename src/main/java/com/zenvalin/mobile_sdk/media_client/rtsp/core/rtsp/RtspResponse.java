/*
 * Mutable holder for one RTSP reply's status code, CSeq, headers and body. Equality compares only
 * the CSeq, so a bare instance built from just a CSeq can find the matching full reply in a list,
 * as the response tracker does.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.Headers;

public class RtspResponse {
    private int _cseq;
    private int _code;
    private Headers _headers;
    private String _body;

    /**
     * Leaves the code at 0 and the headers and body at null, which suits a lookup key.
     */
    public RtspResponse(int cseq) {
        _cseq = cseq;
    }

    public RtspResponse(int code, int cseq, Headers headers, String body) {
        this(cseq);
        _code = code;
        _headers = headers;
        _body = body;
    }

    @Override
    public boolean equals(Object o) {
        // Two responses with the same CSeq are equal even if their codes, headers or bodies
        // differ.
        return o instanceof RtspResponse && _cseq == ((RtspResponse) o)._cseq;
    }

    public String getBody() {
        return _body;
    }

    public int getCode() {
        return _code;
    }

    public int getCseq() {
        return _cseq;
    }

    public Headers getHeaders() {
        return _headers;
    }

    public void setBody(String body) {
        _body = body;
    }

    public void setCode(int code) {
        _code = code;
    }

    public void setCseq(int cseq) {
        _cseq = cseq;
    }

    public void setHeaders(Headers headers) {
        _headers = headers;
    }

    @Override
    public String toString() {
        return "RtspResponse{code=" + _code + ", cseq=" + _cseq + ", headers=" + _headers + ", body='" + _body +
            "'}";
    }
}
