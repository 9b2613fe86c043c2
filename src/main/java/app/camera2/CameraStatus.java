/*
 * Gson model of one camera's status: cloud and SD recording state, connection type, snapshot and
 * mobile-count flags, and stream URLs in a nested Urls object.
 */
package app.camera2;

import com.google.gson.annotations.SerializedName;

public class CameraStatus {
    @SerializedName("cloudRecStatus")
    public RecordingStatus cloudRecStatus;
    @SerializedName("connectionType")
    public String connectionType;
    @SerializedName("hasSnapshot")
    public boolean hasSnapshot;
    @SerializedName("isCountedMobile")
    public boolean isCountedMobile;
    @SerializedName("sdRecStatus")
    public RecordingStatus sdRecStatus;
    @SerializedName("urls")
    public Urls urls;

    public RecordingStatus getCloudRecStatus() {
        return cloudRecStatus;
    }

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Needs urls to be non-null because the static helper reads its field directly; the same holds
     * for getRtspUrl.
     */
    public String getMp4Url() {
        return Urls.getMp4Https(urls);
    }

    public String getRtspUrl() {
        return Urls.getRtspSsl(urls);
    }

    public RecordingStatus getSdRecStatus() {
        return sdRecStatus;
    }

    public Urls getUrls() {
        return urls;
    }

    public boolean hasSnapshot() {
        return hasSnapshot;
    }

    public boolean isCountedMobile() {
        return isCountedMobile;
    }

    /**
     * The static getters take the Urls instance as an argument, so callers pass the object in
     * rather than calling on it.
     */
    public static class Urls {
        @SerializedName("rtspSsl")
        public String rtspSsl;
        @SerializedName("mp4Https")
        public String mp4Https;

        public static String getRtspSsl(Urls urls) {
            return urls.rtspSsl;
        }

        public static String getMp4Https(Urls urls) {
            return urls.mp4Https;
        }
    }
}
