/*
 * Stores SdCardInfo per device. It reads the whole map keyed by Long or one entry by long id, and
 * writes take an int id; it does not extend Lifecycle.
 */
package app.contract;

import java.util.Map;

import app.camera2.SdCardInfo;

public interface ChannelRepository {
    Map<Long, SdCardInfo> getChannels();

    SdCardInfo getChannel(long deviceId);

    void setChannel(SdCardInfo channelInfo, int deviceId);
}
