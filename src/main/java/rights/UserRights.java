/*
 * Gson model of the user's rights. Each check asks whether getRights contains one of the constant
 * names, so a right counts only when the exact, case-sensitive string is present. An absent or
 * null list grants nothing.
 */
package rights;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** What the signed-in user may do, from rest/v2.1/users/self/rights: the names of the rights granted (Gson model). */
public class UserRights {

    /**
     * These values are the strings matched against the cloud's list. Changing one makes its check
     * return false for every user.
     */
    public static final String DELETE_EVENTS = "deleteEvents";
    public static final String SHARE_EVENTS = "shareEvents";
    public static final String MODIFY_SETTINGS = "modifySettings";
    public static final String CHANGE_ARM_MODE = "changeArmMode";
    public static final String DELETE_CAMERA = "deleteCamera";
    public static final String VIEW_EVENTS = "viewEvents";
    public static final String VIEW_RECORDINGS = "viewRecordings";
    /** Steering a camera live: pan, tilt and zoom. */
    public static final String CONTROL_CAMERA = "controlCamera";
    /** A premium account: may rename zones. */
    public static final String PREMIUM = "premium";
    /** A connected-camera account: cameras are added through the Nubo setup only. */
    public static final String CONNECTED_CAMERA = "connectedCamera";

    /**
     * If the JSON has no "rights" key, the initializer's empty list stays. An explicit null leaves
     * the field null, which getRights guards against.
     */
    @SerializedName("rights")
    public List<String> rights = new ArrayList<>();

    /** Never null. */
    @NonNull
    public List<String> getRights() {
        // The fallback is a new list each time, so adding to it changes nothing stored here.
        return rights != null ? rights : new ArrayList<>();
    }

    public boolean canDelete() {
        return getRights().contains(DELETE_EVENTS);
    }

    public boolean canShare() {
        return getRights().contains(SHARE_EVENTS);
    }

    public boolean canModifySettings() {
        return getRights().contains(MODIFY_SETTINGS);
    }

    public boolean canChangeArmMode() {
        return getRights().contains(CHANGE_ARM_MODE);
    }

    public boolean hasControlRights() {
        return getRights().contains(CONTROL_CAMERA);
    }

    public boolean isPremium() {
        return getRights().contains(PREMIUM);
    }

    public boolean isConnectedCameraUser() {
        return getRights().contains(CONNECTED_CAMERA);
    }

    public boolean canViewEvents() {
        return getRights().contains(VIEW_EVENTS);
    }

    public boolean canViewRecordings() {
        return getRights().contains(VIEW_RECORDINGS);
    }

    public boolean canDeleteCamera() {
        return getRights().contains(DELETE_CAMERA);
    }

    @NonNull
    @Override
    public String toString() {
        // For the rights premium and viewEvents this prints "UserRights[premium, viewEvents]".
        return "UserRights" + getRights();
    }
}
