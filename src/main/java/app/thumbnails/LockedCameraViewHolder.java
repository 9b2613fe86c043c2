/*
 * Binds a locked camera to the shared thumbnail layout: the dim overlay is shown, the upgrade icon
 * is hidden, and the caller picks the text size.
 */
package app.thumbnails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera2.Camera;
import app.databinding.CameraItemBindingBase;

/** A dashboard thumbnail of a locked camera, shown dimmed. */
public class LockedCameraViewHolder extends RecyclerView.ViewHolder {
    public final CameraItemBindingBase binding;

    public LockedCameraViewHolder(CameraItemBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Camera camera, boolean compact) {
        binding.setCamera(camera);
        // Passing compact as true selects the smaller text variant of the layout for tight tiles.
        binding.setUseCompactText(compact);
        binding.dimView.setVisibility(View.VISIBLE);
        binding.icFirmwareUpgrade.setVisibility(View.GONE);
        // Runs the pending bindings at once, so the camera and the compact flag are applied in the
        // same pass.
        binding.executePendingBindings();
    }
}
