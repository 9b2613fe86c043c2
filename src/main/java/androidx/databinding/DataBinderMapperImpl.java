/*
 * Maps layout ids and layout tag names to binding factories for DataBindingUtil. The constructor
 * registers each data-bound layout under its id and its name. getDataBinder looks up the id and
 * builds the binding around the root view, and getLayoutId turns a root tag into the layout id.
 * Layouts that are not registered give null or 0.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.norlenex.nubo.R;

/**
 * The layout-to-binding mapper that DataBindingUtil loads by this name and that the data-binding
 * compiler normally generates: it creates the hand-written binding class of each data-bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /** Creates the binding of one layout around its inflated root view. */
    private interface Factory {
        /**
         * Each binding class's constructor taking a component and a root view fits this, so a
         * constructor reference serves as the factory.
         */
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    /**
     * Layout id to factory, read by getDataBinder.
     */
    private final SparseArray<Factory> factories = new SparseArray<>();
    /**
     * Layout name to layout id, read by getLayoutId; each name must match the R.layout name of the
     * same layout.
     */
    private final java.util.Map<String, Integer> layoutIds = new java.util.HashMap<>();

    /**
     * Fills both maps, so a layout is found by id and by tag name alike.
     */
    private void register(int layoutId, String name, Factory factory) {
        factories.put(layoutId, factory);
        layoutIds.put(name, layoutId);
    }

    /**
     * A layout missing here gets a null binding from getDataBinder, and 0 from getLayoutId for its
     * tag.
     */
    DataBinderMapperImpl() {
        register(R.layout.activity_switch_arm_mode, "activity_switch_arm_mode", app.databinding.ActivitySwitchArmModeBindingImpl::new);
        register(R.layout.dialog_debug, "dialog_debug", app.databinding.DialogDebugBinding::new);
        register(R.layout.dialog_event_more_menu, "dialog_event_more_menu", app.databinding.EventMoreMenuDialogBinding::new);
        register(R.layout.dialog_timeline_event_menu, "dialog_timeline_event_menu", app.databinding.DialogTimelineEventMenuBindingImpl::new);
        register(R.layout.fragment_settings, "fragment_settings", app.databinding.FragmentSettingsBinding::new);
        register(R.layout.fragment_wizard_select_cameras, "fragment_wizard_select_cameras", app.databinding.FragmentSelectCamerasBinding::new);
        register(R.layout.item_dashboard_camera_thumbnail, "item_dashboard_camera_thumbnail", app.databinding.CameraItemBinding::new);
        register(R.layout.item_offline_cameras_thumbnail, "item_offline_cameras_thumbnail", app.databinding.ItemOfflineCamerasThumbnailBindingImpl::new);
        register(R.layout.layout_search_widget, "layout_search_widget", app.databinding.SearchSuggestionsBinding::new);
        register(R.layout.row_settings_cameras, "row_settings_cameras", app.databinding.CameraRowBinding::new);
        register(R.layout.fragment_activity_feed_filter, "fragment_activity_feed_filter", bindings.FragmentActivityFeedFilterBinding::new);
        register(R.layout.fragment_dashboard, "fragment_dashboard", databinding.DashboardBinding::new);
        register(R.layout.row_activity_feed, "row_activity_feed", app.databinding.RowActivityFeedBindingImpl::new);
        register(R.layout.dialog_live_view, "dialog_live_view", app.databinding.LivePlayBinding::new);
        register(R.layout.activity_advanced_video_settings, "activity_advanced_video_settings", app.databinding.AdvancedVideoSettingsBinding::new);
        register(R.layout.activity_advanced_camera_info, "activity_advanced_camera_info", app.databinding.AdvancedCameraInfoBinding::new);
        register(R.layout.activity_firmware_settings, "activity_firmware_settings", databinding.FirmwareSettingsBinding::new);
        register(R.layout.activity_wifi_list, "activity_wifi_list", app.databinding.WifiListBinding::new);
        register(R.layout.activity_microphone, "activity_microphone", databinding.ActivityMicrophoneBinding::new);
        register(R.layout.activity_timeline, "activity_timeline", app.databinding.ActivityTimelineBinding::new);
        register(R.layout.item_dashboard_camera, "item_dashboard_camera", app.databinding.DashboardCameraItemBinding::new);
        register(R.layout.fragment_set_area, "fragment_set_area", app.databinding.SetAreaBinding::new);
        register(R.layout.fragment_geofencing_settings, "fragment_geofencing_settings", app.databinding.GeofencingSettingsBinding::new);
        register(R.layout.activity_camera_settings, "activity_camera_settings", app.databinding.ActivityCameraSettingsBinding::new);
        register(R.layout.activity_wizard, "activity_wizard", app.databinding.WizardBinding::new);
        register(R.layout.activity_no_camera_slots_available, "activity_no_camera_slots_available", databinding.NoCameraSlotsAvailableBinding::new);
        register(R.layout.activity_zone_settings_new_camera, "activity_zone_settings_new_camera", databinding.ZoneSettingNewCameraBinding::new);
        register(R.layout.activity_account_settings, "activity_account_settings", bindings.ActivityAccountSettingsBinding::new);
        register(R.layout.fragment_new_email, "fragment_new_email", databinding.FragmentNewEmailBinding::new);
        register(R.layout.fragment_new_password, "fragment_new_password", databinding.FragmentNewPasswordBinding::new);
        register(R.layout.fragment_user_details, "fragment_user_details", databinding.FragmentUserDetailsBinding::new);
        register(R.layout.fragment_current_password, "fragment_current_password", databinding.FragmentCurrentPasswordBinding::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Factory factory = factories.get(layoutId);
        // An unknown layout id gives null instead of a binding.
        return factory == null ? null : factory.create(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No merge-rooted layouts are data-bound.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Root tags read "layout/<name>_0".
        if (tag == null || !tag.startsWith("layout/")) {
            // 0 tells the caller that the tag does not name a layout.
            return 0;
        }
        // The text after the last underscore is dropped: "layout/fragment_dashboard_0" gives
        // "fragment_dashboard", whose id is then looked up. With no underscore, end is -1 and the
        // whole rest of the tag is used.
        int end = tag.lastIndexOf('_');
        Integer id = layoutIds.get(tag.substring("layout/".length(), end > 0 ? end : tag.length()));
        // A name that is not registered gives 0.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids not listed here give null.
        switch (id) {
            case 0: return "_all";
            case 1: return "camera";
            case 6: return "useCompactText";
            default: return null;
        }
    }
}
