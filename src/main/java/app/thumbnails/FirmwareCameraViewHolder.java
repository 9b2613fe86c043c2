package app.thumbnails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera2.Camera;
import app.databinding.CameraItemBindingBase;

/** A dashboard thumbnail of a camera that is updating its firmware: dimmed, with the upgrade icon. */
public class FirmwareCameraViewHolder extends RecyclerView.ViewHolder {
    public final CameraItemBindingBase binding;

    public FirmwareCameraViewHolder(CameraItemBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Camera camera) {
        binding.setCamera(camera);
        binding.dimView.setVisibility(View.VISIBLE);
        binding.icFirmwareUpgrade.setVisibility(View.VISIBLE);
        binding.executePendingBindings();
    }
}
