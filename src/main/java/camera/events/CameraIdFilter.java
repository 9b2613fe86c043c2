/*
 * Matches camera events against one camera id. apply accepts an event only if it has a camera
 * whose id equals the stored one, and matchesFilter treats two filters as equal when both are
 * CameraIdFilter instances with the same id.
 */
package camera.events;

import com.norlenex.nubo.data.model.events.CameraEvent;

import filter.Filter;

public class CameraIdFilter implements Filter<CameraEvent> {
  public long cameraId;

  public CameraIdFilter(long cameraId) {
    this.cameraId = cameraId;
  }

  @Override
  public boolean apply(CameraEvent object) {
    // hasCamera() is checked first, so getCameraId() is read only for events that report a camera.
    return object.hasCamera() && object.getCameraId() == cameraId;
  }

  @Override
  public boolean matchesFilter(Filter other) {
    if (other == null) {
      return false;
    }
    // instanceof also accepts subclasses, which are then compared by cameraId alone.
    if (!(other instanceof CameraIdFilter)) {
      return false;
    }
    return cameraId == (((CameraIdFilter) other).cameraId);
  }
}
