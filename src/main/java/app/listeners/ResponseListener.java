package app.listeners;

import app.camera2.SdCardInfo;

public interface ResponseListener {
    /**
     * The int type is passed through unchanged, and its values are not defined here.
     */
    void onResponse(SdCardInfo message,int type);
}
