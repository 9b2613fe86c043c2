/*
 * Turns the parameter part of an SDP fmtp attribute into a multimap from lowercased parameter
 * names to lists of values, held in a ListMap. The constructor cuts an "a=fmtp" prefix at its
 * first space and splits the rest on semicolons. It trims each token, splits it at the first "=",
 * and adds the name and value through add; tokens with no "=" are skipped. Keys are lowercased in
 * add, set and every lookup, so callers can query in any case.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.ListMap;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FmtpData {
    private static final String LOG_TAG = "FmtpData";
    private ListMap<String,String> _dataTree;

    public FmtpData(String fmtp) {
        Log.d(LOG_TAG, "FmtpData()::FMTP=" + fmtp);
        this._dataTree = new ListMap(30, 10);
        if(fmtp.startsWith("a=fmtp")) {
            // For "a=fmtp:96 packetization-mode=1" the cut keeps " packetization-mode=1", which
            // drops the payload type number; the trim below removes the leading space.
            fmtp = fmtp.substring(fmtp.indexOf(" "));
        }

        String[] _fmtpArray = fmtp.split(";");
        String[] tokens = _fmtpArray;
        int tokenCount = _fmtpArray.length;

        for(int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex) {
            String token = tokens[tokenIndex];
            token = token.trim();
            int indexOfIsEqualChar = token.indexOf("=");
            if(indexOfIsEqualChar < 0) {
                continue;
            }
            String dataName = token.substring(0, indexOfIsEqualChar);
            // Only the first "=" separates name from value, so later "=" characters such as
            // padding stay in the value: "x=ab==" gives name x and value "ab==".
            String dataValue = token.substring(indexOfIsEqualChar + 1);
            this.add(dataName, dataValue);
        }

        this.printDataTree();
    }

    private void printDataTree() {
        Iterator resultIterator = this._dataTree.entrySet().iterator();

        while(resultIterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)resultIterator.next();
            Log.d(LOG_TAG, (String)pairs.getKey() + ": " + pairs.getValue());
        }

    }

    public void add(String name, String value) {
        this._dataTree.put(name.toLowerCase(), value);
    }

    public boolean containsKey(String key) {
        return this._dataTree.containsKey(key.toLowerCase());
    }

    public List<String> get(String key) {
        return this._dataTree.get(key.toLowerCase());
    }

    public String getFirst(String key) {
        List valuesList = this._dataTree.get(key.toLowerCase(Locale.US));
        // Returns null both when the key is absent and when its value list is empty.
        return valuesList != null && !valuesList.isEmpty()?(String)valuesList.get(0):null;
    }

    public void set(String name, String value) {
        this._dataTree.set(name.toLowerCase(), value);
    }

    public String toString() {
        StringBuilder sbFmtp = new StringBuilder();
        Iterator result = this._dataTree.entrySet().iterator();

        while(result.hasNext()) {
            Map.Entry pairs = (Map.Entry)result.next();
            Iterator paramIterator = ((List)pairs.getValue()).iterator();

            while(paramIterator.hasNext()) {
                String param = (String)paramIterator.next();
                // Each value of a key gets its own "key: value" line ending in CRLF, so a key with
                // two values prints twice.
                sbFmtp.append((String)pairs.getKey()).append(": ").append(param).append("\r\n");
            }
        }

        return sbFmtp.toString();
    }
}
