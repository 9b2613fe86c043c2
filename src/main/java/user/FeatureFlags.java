package user;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/** The account's feature flags, from rest/v2.4/users/self/featureFlags; an absent flag stays null (Gson model). */
public class FeatureFlags {

    @SerializedName("supportAccessLimited")
    public Boolean supportAccessLimited;
    @SerializedName("userDetailsChangeDisabled")
    public Boolean userDetailsChangeDisabled;

    @Nullable
    public Boolean isSupportAccessLimited() {
        return supportAccessLimited;
    }

    @Nullable
    public Boolean isUserDetailsChangeDisabled() {
        return userDetailsChangeDisabled;
    }
}
