/*
 * Thin ChannelRepository over an SdCardInfoStoreImpl held in a public field. setChannel stores
 * info under the camera channel code, getChannel reads one entry back, and getChannels returns
 * whatever the store's getAll gives.
 */
package app.camera;

import cache.SdCardInfoStoreImpl;

import java.util.Map;

import app.camera2.SdCardInfo;

import app.contract.ChannelRepository;

import store.SdCardInfoStore;

public class SdCardInfoManager implements ChannelRepository {

    public SdCardInfoStore store = new SdCardInfoStoreImpl();

    @Override
    public Map<Long, SdCardInfo> getChannels() {
        return store.getAll();
    }

    @Override
    public void setChannel(SdCardInfo info, int cameraChannelCode) {
        store.put(cameraChannelCode, info);
    }

    @Override
    public SdCardInfo getChannel(long channelCode) {
        return store.get(channelCode);
    }
}
