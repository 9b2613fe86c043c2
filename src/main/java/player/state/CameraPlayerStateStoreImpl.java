package player.state;

import android.util.LongSparseArray;

/**
 * Keeps one boxed PlayerState value per camera id in a LongSparseArray. Setting a camera's state
 * again overwrites it, and reading a camera that was never set returns STATE_IDLE.
 */
public class CameraPlayerStateStoreImpl implements CameraPlayerStateStore {
  public static final int DEFAULT_PLAYER_STATE = PlayerState.STATE_IDLE;

  public LongSparseArray<Integer> playerStates = new LongSparseArray<>();

  @Override
  public void setPlayerState(long cameraId, @PlayerState int state) {
    playerStates.put(cameraId, state);
  }

  @Override
  public @PlayerState int getPlayerState(long cameraId) {
    // Example: getPlayerState(5) before any setPlayerState(5, ...) returns STATE_IDLE (0).
    return playerStates.get(cameraId, DEFAULT_PLAYER_STATE);
  }
}
