package user;

import com.google.gson.annotations.SerializedName;

/** How many cameras the subscription allows and how many are in use, from rest/v2.1/accounts/self/subscription/cameraslots (Gson model). */
public class CameraSlots {

    @SerializedName("usedSlots")
    public int usedSlots;
    @SerializedName("totalSlots")
    public int totalSlots;

    public int getUsedSlots() {
        return usedSlots;
    }

    public int getTotalSlots() {
        return totalSlots;
    }
}
