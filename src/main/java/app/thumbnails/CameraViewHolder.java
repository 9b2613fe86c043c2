/*
 * Binds one camera to the thumbnail layout shared with the locked and firmware thumbnails, hiding
 * the dim overlay and upgrade icon that those two show.
 */
package app.thumbnails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera2.Camera;
import app.databinding.CameraItemBindingBase;

/** A dashboard thumbnail of a camera: its snapshot, name and recording state. */
public class CameraViewHolder extends RecyclerView.ViewHolder {
    public final CameraItemBindingBase binding;

    public CameraViewHolder(CameraItemBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Camera camera) {
        binding.setCamera(camera);
        // Both overlays are set on every bind, so the view never keeps whatever state it had
        // before.
        binding.dimView.setVisibility(View.GONE);
        binding.icFirmwareUpgrade.setVisibility(View.GONE);
        // Runs the pending bindings now rather than on the next frame, so the thumbnail is correct
        // before it is drawn.
        binding.executePendingBindings();
    }
}
