/*
 * Read-only queries for whether each app permission is granted.
 */
package permission;

public interface PermissionChecker {

    boolean hasStoragePermission();
    boolean hasLocationPermission();
    boolean hasVideoPermission();
    boolean hasImagesPermission();
}
