package app.thumbnails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemOfflineCamerasThumbnailBinding;

/** The dashboard tile that stands for a zone's offline cameras: how many there are. */
public class OfflineCameraViewHolder extends RecyclerView.ViewHolder {
    public final ItemOfflineCamerasThumbnailBinding binding;

    public OfflineCameraViewHolder(ItemOfflineCamerasThumbnailBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /** A compact tile has no room for the label, only the count. */
    public void bind(int offlineCount, boolean compact) {
        binding.setOffline(offlineCount > 0);
        binding.offlineCountView.setText(String.valueOf(offlineCount));
        binding.offlineLabelView.setVisibility(compact ? View.GONE : View.VISIBLE);
        binding.executePendingBindings();
    }
}
