package app.store;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.camera2.Camera;

/** The cached cameras, in one list that stays safe to iterate while other threads change it. */
public class CameraList {

    private final List<Camera> cameras = new CopyOnWriteArrayList<>();

    /** The live backing list, not a copy. */
    public List<Camera> getAll() {
        return cameras;
    }

    public int size() {
        return cameras.size();
    }

    public void add(Camera camera) {
        cameras.add(camera);
    }

    public void addAll(Collection<Camera> list) {
        cameras.addAll(list);
    }

    public void clear() {
        cameras.clear();
    }

    /** Removes every camera with this id; true when one was there. */
    public boolean remove(long cameraId) {
        return cameras.removeIf(camera -> camera.getId() == cameraId);
    }

    public boolean contains(long cameraId) {
        for (Camera camera : cameras) {
            if (camera.getId() == cameraId) {
                return true;
            }
        }
        return false;
    }
}
