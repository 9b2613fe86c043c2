/*
 * Represents one SDP media section: its opening "m=" line, held by the SdpParameter base, and the
 * attribute lines after it, held as plain SdpParameter objects. The constructor takes the block as
 * SdpData cuts it, with the m= line first. It classifies the media kind from the prefix of the
 * lowercased m= line. Both lookups search only the attribute lines and ignore case.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SdpMediaDescription extends SdpParameter {
    private static final String LOG_TAG = "SdpMediaDescription";
    private List<SdpParameter> _parameters;
    private SdpMediaDescription.SdpMediaDescriptionType _sdpMediaDescription;

    /**
     * Index 0 must exist and is taken as the m= line; an empty block throws from get.
     */
    public SdpMediaDescription(List<String> mediaDescriptionBlock) {
        super((String)mediaDescriptionBlock.get(0));
        this._parameters = new ArrayList();
        if(mediaDescriptionBlock.size() > 1) {
            for(int i = 1; i < mediaDescriptionBlock.size(); ++i) {
                this.addParameter((String)mediaDescriptionBlock.get(i));
            }
        }

        // For "m=video 0 RTP/AVP 96" the prefix gives VIDEO. A kind with no branch here, such as
        // "m=application", gives UNKNOWN.
        if(this._lineLowCase.startsWith("m=video")) {
            this._sdpMediaDescription = SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_VIDEO;
        } else if(this._lineLowCase.startsWith("m=audio")) {
            this._sdpMediaDescription = SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_AUDIO;
        } else if(this._lineLowCase.startsWith("m=metadata")) {
            this._sdpMediaDescription = SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_METADATA;
        } else {
            this._sdpMediaDescription = SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_UNKNOWN;
        }

    }

    private void addParameter(String param) {
        Log.d(LOG_TAG, "addParameter()::Parameter=" + param);
        SdpParameter parameter = new SdpParameter(param);
        this._parameters.add(parameter);
    }

    /**
     * The search text is lowercased as well, so "H264" finds "a=rtpmap:96 H264/90000". Returns the
     * first attribute that matches, or null.
     */
    public SdpParameter getFirstParameterThatContains(String param) {
        param = param.toLowerCase(Locale.US);
        Iterator parameterIterator = this._parameters.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter.getLineLowCase().contains(param)) {
                return parameter;
            }
        }

        return null;
    }

    /**
     * Same search as the contains lookup, but the match must sit at the start of the lowercased
     * line, as for "a=fmtp".
     */
    public SdpParameter getFirstParameterThatStartsWith(String param) {
        param = param.toLowerCase(Locale.US);
        Iterator parameterIterator = this._parameters.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter.getLineLowCase().startsWith(param)) {
                return parameter;
            }
        }

        return null;
    }

    public SdpMediaDescription.SdpMediaDescriptionType getSdpMediaDescription() {
        return this._sdpMediaDescription;
    }

    /**
     * Prints the m= line, then each attribute on its own line indented by four spaces.
     */
    public String toString() {
        StringBuilder sbmediaDescription = new StringBuilder(this._line);

        for(int i = 0; i < this._parameters.size(); ++i) {
            sbmediaDescription.append("\n    ");
            sbmediaDescription.append(this._parameters.get(i).toString());
        }

        return sbmediaDescription.toString();
    }

    public static enum SdpMediaDescriptionType {
        SDP_MEDIA_DESCR_VIDEO,
        SDP_MEDIA_DESCR_AUDIO,
        SDP_MEDIA_DESCR_METADATA,
        SDP_MEDIA_DESCR_UNKNOWN;
    }
}
