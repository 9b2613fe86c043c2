/*
 * Parses a whole SDP text into an ordered list of SdpParameter entries and answers lookups over
 * it. The constructor splits on newline only, so a line that ended in CRLF keeps its trailing
 * carriage return. Each line before the first "m=" line becomes a plain session-level
 * SdpParameter. From that line onward, findMediaDescriptionBlocks cuts the rest into blocks that
 * each start at an "m=" line, and each block becomes an SdpMediaDescription. Because
 * SdpMediaDescription extends SdpParameter, both kinds share _dataTree in input order, and the
 * getters tell them apart with instanceof.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SdpData {
    private static final String LOG_TAG = "SdpData";
    /**
     * Session lines and media descriptions in input order; every session line comes before the
     * first media description.
     */
    private List<SdpParameter> _dataTree;

    public SdpData(String sdpData) {
        Log.d(LOG_TAG, "SdpData()::SDP=" + sdpData);
        this._dataTree = new ArrayList();
        List sdpLines = Arrays.asList(sdpData.split("[\n]"));

        for(int mediaDescriptionsIndex = 0; mediaDescriptionsIndex < sdpLines.size(); ++mediaDescriptionsIndex) {
            String mediaDescriptionAsString = (String)sdpLines.get(mediaDescriptionsIndex);
            if(mediaDescriptionAsString.startsWith("m=")) {
                // The whole tail from the first m= line is handed over and the loop ends, so no
                // later line is ever added as a session parameter.
                this.findMediaDescriptionBlocks(sdpLines.subList(mediaDescriptionsIndex, sdpLines.size()));
                break;
            }

            this.addRootParam(mediaDescriptionAsString);
        }

    }

    private void addMediaDescriptionBlock(List<String> mediaDescriptionBlock) {
        Log.d(LOG_TAG, "addMediaDescriptionBlock()::Block=" + mediaDescriptionBlock);
        SdpMediaDescription mediaDescription = new SdpMediaDescription(mediaDescriptionBlock);
        this._dataTree.add(mediaDescription);
    }

    private void addRootParam(String param) {
        Log.d(LOG_TAG, "addRootParam()::Parameter=" + param);
        SdpParameter parameter = new SdpParameter(param);
        this._dataTree.add(parameter);
    }

    /**
     * Recursive, with one level per media block: each call emits the lines from index 0 up to the
     * next "m=" line and recurses on the rest. Example: [m=video, a=x, m=audio, a=y] finds m= at
     * index 2 and emits [m=video, a=x]; the recursive call finds no further m= line and emits
     * [m=audio, a=y].
     */
    private void findMediaDescriptionBlocks(List<String> allMediaDescriptions) {
        if(allMediaDescriptions.size() == 1) {
            this.addMediaDescriptionBlock(allMediaDescriptions);
        } else {
            // Starts at 1 because index 0 is the m= line that opens this block.
            for(int mediaDescriptionFound = 1; mediaDescriptionFound < allMediaDescriptions.size(); ++mediaDescriptionFound) {
                if(((String)allMediaDescriptions.get(mediaDescriptionFound)).startsWith("m=")) {
                    this.addMediaDescriptionBlock(allMediaDescriptions.subList(0, mediaDescriptionFound));
                    this.findMediaDescriptionBlocks(allMediaDescriptions.subList(mediaDescriptionFound, allMediaDescriptions.size()));
                    return;
                }
            }

            // No further m= line, so every remaining line belongs to this one block.
            this.addMediaDescriptionBlock(allMediaDescriptions);
        }

    }

    public boolean containsSdpMediaDescriptionType(SdpMediaDescription.SdpMediaDescriptionType mediaDescriptionType) {
        Iterator parameterIterator = this._dataTree.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter instanceof SdpMediaDescription && ((SdpMediaDescription)parameter).getSdpMediaDescription().equals(mediaDescriptionType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matching ignores case because it uses the lowercased line. For a media description only its
     * m= line is compared, not the attribute lines inside it. Returns null when nothing matches.
     */
    public SdpParameter getFirstParameterThatStartsWith(String param) {
        param = param.toLowerCase(Locale.US);
        Iterator parameterIterator = this._dataTree.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter.getLineLowCase().startsWith(param)) {
                return parameter;
            }
        }

        return null;
    }

    /**
     * Returns the first media description of the given type, or null; later ones of the same type
     * can be reached only through getSdpMediaDescriptions.
     */
    public SdpMediaDescription getSdpMediaDescription(SdpMediaDescription.SdpMediaDescriptionType mediaDescriptionType) {
        Iterator parameterIterator = this._dataTree.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter instanceof SdpMediaDescription) {
                SdpMediaDescription mediaDescription = (SdpMediaDescription)parameter;
                if(mediaDescription.getSdpMediaDescription().equals(mediaDescriptionType)) {
                    return mediaDescription;
                }
            }
        }

        return null;
    }

    /**
     * Builds a new list on each call, holding the media descriptions in input order.
     */
    public List<SdpMediaDescription> getSdpMediaDescriptions() {
        ArrayList mediaDescriptions = new ArrayList();
        Iterator parameterIterator = this._dataTree.iterator();

        while(parameterIterator.hasNext()) {
            SdpParameter parameter = (SdpParameter)parameterIterator.next();
            if(parameter instanceof SdpMediaDescription) {
                mediaDescriptions.add((SdpMediaDescription)parameter);
            }
        }

        return mediaDescriptions;
    }

    /**
     * Joins entries with newlines; a media description prints its attributes indented beneath its
     * own m= line.
     */
    public String toString() {
        StringBuilder sbmediaDescription = new StringBuilder();

        for(int i = 0; i < this._dataTree.size(); ++i) {
            if(i > 0) {
                sbmediaDescription.append("\n");
            }

            sbmediaDescription.append(((SdpParameter)this._dataTree.get(i)).toString());
        }

        return sbmediaDescription.toString();
    }
}
