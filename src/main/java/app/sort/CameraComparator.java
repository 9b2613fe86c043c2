/*
 * Sorts cameras by name first and falls back to the id whenever names tie, so cameras with equal
 * or missing names still get a fixed order.
 */
package app.sort;

import java.util.Comparator;

import app.camera2.Camera;

/** Orders cameras by name (case-insensitive, unnamed last), then by id. */
public class CameraComparator implements Comparator<Camera> {

    @Override
    public int compare(Camera a, Camera b) {
        String nameA = a.getName();
        String nameB = b.getName();
        if (nameA == null || nameB == null) {
            // Both names null count as equal here and fall through to the id; otherwise a null
            // name against "Porch" returns 1, putting it after.
            if (nameA != nameB) {
                return nameA == null ? 1 : -1;
            }
        } else {
            int byName = nameA.compareToIgnoreCase(nameB);
            if (byName != 0) {
                return byName;
            }
        }
        return Long.compare(a.getId(), b.getId());
    }
}
