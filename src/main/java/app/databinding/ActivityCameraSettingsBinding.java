/*
 * Holds direct references to the views of the camera settings screen, each looked up once by id in
 * the constructor from the inflated root, and wraps the included no-connection panel in a nested
 * holder. The three setters change visibility at once, so the data-binding machinery has nothing
 * to track: no observed fields, no variables, no pending work, and executeBindings is empty.
 * Callers fill texts, rows and progress bars through the public fields; the setters are the only
 * place where this class itself changes a view.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

/** Binding of activity_camera_settings: the name field, the settings rows and sections, and the offline and firmware states. */
public class ActivityCameraSettingsBinding extends ViewDataBinding {

    /**
     * Each header and section pair lets a whole group of rows be shown or hidden; only the SIM
     * pair is switched in this class, the others are left to callers.
     */
    @NonNull
    public final View generalHeader;

    @NonNull
    public final View generalSection;

    @NonNull
    public final SettingsButton cameraSwitch;

    @NonNull
    public final SettingsButton armModeRow;

    @NonNull
    public final SettingsButton recordingModeRow;

    @NonNull
    public final SettingsButton zoneRow;

    @NonNull
    public final View networkHeader;

    @NonNull
    public final View networkSection;

    @NonNull
    public final SettingsButton wifiRow;

    /**
     * Hidden by setIsCellular for cameras without a mobile link.
     */
    @NonNull
    public final SettingsButton mobileRow;

    /**
     * Switched together with simSection by setShowSimUsage, so the title never stays on screen
     * without its content or the reverse.
     */
    @NonNull
    public final View simHeader;

    @NonNull
    public final View simSection;

    @NonNull
    public final View videoHeader;

    @NonNull
    public final View videoSection;

    /**
     * Hidden by setSupportsAudio when the camera has no audio.
     */
    @NonNull
    public final SettingsButton microphoneRow;

    @NonNull
    public final SettingsButton resolutionRow;

    @NonNull
    public final SettingsButton brightnessRow;

    @NonNull
    public final SettingsButton exposureRow;

    @NonNull
    public final SettingsButton advancedVideoRow;

    @NonNull
    public final View detectionsHeader;

    @NonNull
    public final View detectionsSection;

    @NonNull
    public final SettingsButton detectionsRow;

    @NonNull
    public final SettingsButton smartDetectionsRow;

    @NonNull
    public final SettingsButton infraredRow;

    @NonNull
    public final View subscriptionHeader;

    @NonNull
    public final View subscriptionSection;

    @NonNull
    public final SettingsButton subscriptionRow;

    @NonNull
    public final SettingsButton firmwareRow;

    @NonNull
    public final SettingsButton advancedInfoRow;

    @NonNull
    public final View geofencingHeader;

    @NonNull
    public final View geofencingSection;

    @NonNull
    public final SettingsButton geofencingRow;

    @NonNull
    public final SettingsButton geofencingSwitchRow;

    /**
     * Name editing: the input, the line under it and the error text shown below it.
     */
    @NonNull
    public final EditText nameInput;

    @NonNull
    public final View nameUnderline;

    @NonNull
    public final TextView nameErrorText;

    /**
     * Content, offline and firmware-progress layouts; which of them is visible is set by callers,
     * not by this class.
     */
    @NonNull
    public final View contentLayout;

    @NonNull
    public final View offlineLayout;

    @NonNull
    public final View firmwareProgressLayout;

    @NonNull
    public final ImageView snapshotImage;

    @NonNull
    public final TextView firmwareProgressTitle;

    @NonNull
    public final TextView firmwareProgressText;

    @NonNull
    public final TextView dataUsedText;

    @NonNull
    public final TextView dataLimitText;

    @NonNull
    public final TextView elapsedDaysText;

    @NonNull
    public final ProgressBar dataProgress;

    @NonNull
    public final ProgressBar daysProgress;

    @NonNull
    public final View doorbellButton;

    @NonNull
    public final View optionsButton;

    /**
     * A plain holder, not a view: it is built in the constructor around the included panel's root,
     * so the panel's children are reached through it.
     */
    @NonNull
    public final NoConnectionBinding noConnectionLayout;

    /**
     * Expects the root of the inflated activity_camera_settings layout; the 0 passed up is the
     * count of observed local fields, which matches onFieldChange never reporting a change.
     */
    public ActivityCameraSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each lookup searches the whole tree under the root and takes the first match, so the ids
        // must be unique across the layout.
        this.generalHeader = root.findViewById(R.id.general_header);
        this.generalSection = root.findViewById(R.id.general_section);
        this.cameraSwitch = root.findViewById(R.id.camera_switch);
        this.armModeRow = root.findViewById(R.id.arm_mode_row);
        this.recordingModeRow = root.findViewById(R.id.recording_mode_row);
        this.zoneRow = root.findViewById(R.id.zone_row);
        this.networkHeader = root.findViewById(R.id.network_header);
        this.networkSection = root.findViewById(R.id.network_section);
        this.wifiRow = root.findViewById(R.id.wifi_row);
        this.mobileRow = root.findViewById(R.id.mobile_row);
        this.simHeader = root.findViewById(R.id.sim_header);
        this.simSection = root.findViewById(R.id.sim_section);
        this.videoHeader = root.findViewById(R.id.video_header);
        this.videoSection = root.findViewById(R.id.video_section);
        this.microphoneRow = root.findViewById(R.id.microphone_row);
        this.resolutionRow = root.findViewById(R.id.resolution_row);
        this.brightnessRow = root.findViewById(R.id.brightness_row);
        this.exposureRow = root.findViewById(R.id.exposure_row);
        this.advancedVideoRow = root.findViewById(R.id.advanced_video_row);
        this.detectionsHeader = root.findViewById(R.id.detections_header);
        this.detectionsSection = root.findViewById(R.id.detections_section);
        this.detectionsRow = root.findViewById(R.id.detections_row);
        this.smartDetectionsRow = root.findViewById(R.id.smart_detections_row);
        this.infraredRow = root.findViewById(R.id.infrared_row);
        this.subscriptionHeader = root.findViewById(R.id.subscription_header);
        this.subscriptionSection = root.findViewById(R.id.subscription_section);
        this.subscriptionRow = root.findViewById(R.id.subscription_row);
        this.firmwareRow = root.findViewById(R.id.firmware_row);
        this.advancedInfoRow = root.findViewById(R.id.advanced_info_row);
        this.geofencingHeader = root.findViewById(R.id.geofencing_header);
        this.geofencingSection = root.findViewById(R.id.geofencing_section);
        this.geofencingRow = root.findViewById(R.id.geofencing_row);
        this.geofencingSwitchRow = root.findViewById(R.id.geofencing_switch_row);
        this.nameInput = root.findViewById(R.id.name_input);
        this.nameUnderline = root.findViewById(R.id.name_underline);
        this.nameErrorText = root.findViewById(R.id.name_error_text);
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.offlineLayout = root.findViewById(R.id.offline_layout);
        this.firmwareProgressLayout = root.findViewById(R.id.firmware_progress_layout);
        this.snapshotImage = root.findViewById(R.id.snapshot_image);
        this.firmwareProgressTitle = root.findViewById(R.id.firmware_progress_title);
        this.firmwareProgressText = root.findViewById(R.id.firmware_progress_text);
        this.dataUsedText = root.findViewById(R.id.data_used_text);
        this.dataLimitText = root.findViewById(R.id.data_limit_text);
        this.elapsedDaysText = root.findViewById(R.id.elapsed_days_text);
        this.dataProgress = root.findViewById(R.id.data_progress);
        this.daysProgress = root.findViewById(R.id.days_progress);
        this.doorbellButton = root.findViewById(R.id.doorbell_button);
        this.optionsButton = root.findViewById(R.id.options_button);
        // The panel's root is found first and then searched only inside itself, so message_text
        // resolves within the panel.
        this.noConnectionLayout = new NoConnectionBinding(root.findViewById(R.id.no_connection_layout));
        // Stores this binding as the root's tag so the data-binding library can map the view back
        // to it; it runs last, after every field is set.
        setRootTag(root);
    }

    /** Shows the SIM data-usage section. */
    public void setShowSimUsage(boolean showSimUsage) {
        // GONE, not INVISIBLE, so a hidden section takes no space: false gives GONE for both
        // views, true gives VISIBLE for both.
        int visibility = showSimUsage ? View.VISIBLE : View.GONE;
        simHeader.setVisibility(visibility);
        simSection.setVisibility(visibility);
    }

    /** Shows the microphone row for cameras with audio. */
    public void setSupportsAudio(boolean supportsAudio) {
        // For example, false hides the row and the rows below it close up.
        microphoneRow.setVisibility(supportsAudio ? View.VISIBLE : View.GONE);
    }

    /** Shows the mobile network row for cellular cameras. */
    public void setIsCellular(boolean isCellular) {
        mobileRow.setVisibility(isCellular ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean hasPendingBindings() {
        // No setter defers its work, so nothing is ever waiting to be bound.
        return false;
    }

    @Override
    public void invalidateAll() {
        // Schedules a rebind, which ends in the empty executeBindings, so no view changes.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False for every id: this binding takes no layout variables, and values come only through
        // the typed setters and the public fields.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change is ever reported, so nothing here triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The variables are applied by their setters.
    }

    /** The included no-connection panel: its message and its refresh button. */
    public static class NoConnectionBinding {
        /**
         * The panel's message, filled by the screen.
         */
        @NonNull
        public final TextView messageText;
        /**
         * Kept so callers can show or hide the whole panel through getRoot.
         */
        private final View root;

        /**
         * Package-private: the outer binding builds it in its constructor.
         */
        NoConnectionBinding(View root) {
            this.root = root;
            this.messageText = root.findViewById(R.id.message_text);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }
}
