/*
 * Stores and reads one PlayerState value per camera id.
 */
package player.state;

public interface CameraPlayerStateStore {
  void setPlayerState(long cameraId, @PlayerState int state);

  @PlayerState int getPlayerState(long cameraId);
}
