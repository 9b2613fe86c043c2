/*
 * Gathers the geofencing settings screen's views by id into final fields when it is constructed.
 * The map's progress include and the area button include are each wrapped in their own binding.
 * The constructor also puts the switch row into its switch mode, so a caller gets a ready row
 * without doing that itself. Nothing is bound from data: the overrides below report no pending
 * work, accept no variables and observe no fields.
 */
package app.databinding;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

/**
 * Binding of fragment_geofencing_settings: the geofencing switch row, the area map with its progress,
 * the area button, the home and away mode groups and the remove button.
 */
public class GeofencingSettingsBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;

    @NonNull
    public final TextView geofencingLabel;

    @NonNull
    public final SettingsButton geofencingSwitch;

    @NonNull
    public final TextView areaLabel;

    @NonNull
    public final View mapContainer;

    @NonNull
    public final LayoutProgressBinding mapProgress;

    @NonNull
    public final LayoutAreaButtonBinding areaButton;

    @NonNull
    public final TextView homeModeLabel;

    @NonNull
    public final RadioGroup homeModeGroup;

    @NonNull
    public final TextView awayModeLabel;

    @NonNull
    public final RadioGroup awayModeGroup;

    @NonNull
    public final View removeAreaButton;

    public GeofencingSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.geofencingLabel = root.findViewById(R.id.geofencing_label);
        this.geofencingSwitch = root.findViewById(R.id.geofencing_switch);
        this.areaLabel = root.findViewById(R.id.area_label);
        this.mapContainer = root.findViewById(R.id.map_container);
        // Each include is bound through its own binding class on the included root. Its inner
        // views are therefore reached as mapProgress.progressImage and areaButton.title rather
        // than directly.
        this.mapProgress = new LayoutProgressBinding(bindingComponent, root.findViewById(R.id.map_progress));
        this.areaButton = new LayoutAreaButtonBinding(bindingComponent, root.findViewById(R.id.area_button));
        this.homeModeLabel = root.findViewById(R.id.home_mode_label);
        this.homeModeGroup = root.findViewById(R.id.home_mode_group);
        this.awayModeLabel = root.findViewById(R.id.away_mode_label);
        this.awayModeGroup = root.findViewById(R.id.away_mode_group);
        this.removeAreaButton = root.findViewById(R.id.remove_area_button);
        // The row is the geofencing switch: it shows its switch rather than a value.
        this.geofencingSwitch.showSwitch();
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // Schedules executeBindings through the base class; since that method does nothing, a
        // rebind changes no view.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout binds no variables.
    }
}
