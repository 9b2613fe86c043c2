/*
 * Shows cameras as a grid of thumbnail cells and turns taps into selection events. The list comes
 * from a ZoneListModel, either at construction or through setZoneModel. Each bind sizes the cell
 * with ThumbnailSizer, picks the image from the camera's state and restores the cell's selection
 * look from selectedIds. Each tap toggles the id in that set and emits it on selectedClicks or
 * deselectedClicks, where a subscriber tracks its own selection. getItemId returns the camera id,
 * so stable ids can be turned on.
 */
package app.zone.wizard;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import app.camera2.Camera;

import app.zones.ThumbnailSizer;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zonelist.ZoneListModel;

/**
 * Grid of camera thumbnails to choose from. It remembers the selected ids so recycled cells show
 * their own camera's state, and reports each tap as a selected or deselected id.
 */
public class CameraThumbnailAdapter extends RecyclerView.Adapter<CameraThumbnailAdapter.CameraViewHolder> {
    public final ThumbnailSizer layoutSizer;

    /**
     * Publish subjects deliver only taps made after a subscriber attaches; earlier taps are not
     * replayed.
     */
    public final PublishSubject<Long> selectedClicks;
    public final PublishSubject<Long> deselectedClicks;
    public final List<Camera> cameras;
    /**
     * setCameras does not clear it, so a camera that drops out of the list and comes back still
     * shows as selected.
     */
    private final Set<Long> selectedIds = new HashSet<>();

    public CameraThumbnailAdapter(int containerWidth) {
        layoutSizer = new ThumbnailSizer(containerWidth);
        selectedClicks = PublishSubject.create();
        deselectedClicks = PublishSubject.create();
        cameras = new ArrayList<>();
    }

    public CameraThumbnailAdapter(ZoneListModel model, int containerWidth) {
        this(containerWidth);
        // Filled before the adapter can have observers, so no change notification is needed here.
        cameras.addAll(model.getCameras());
    }

    public void setZoneModel(ZoneListModel model) {
        setCameras(model.getCameras());
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public long getItemId(int position) {
        return cameras.get(position).getId();
    }

    public List<Camera> getCameras() {
        return cameras;
    }

    public PublishSubject<Long> getDeselectedClicks() {
        return deselectedClicks;
    }

    public PublishSubject<Long> getSelectedClicks() {
        return selectedClicks;
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        final Camera camera = cameras.get(position);
        final String cameraName = camera.getName();
        final long cameraId = camera.getId();

        holder.nameText.setText(cameraName);

        // Every cell gets the same width; the height adds ThumbnailSizer.LABEL_HEIGHT to it to
        // make room for the name label.
        final int thumbnailWidth = layoutSizer.thumbnailWidthFor(4);

        holder.setThumbnailSize(thumbnailWidth, thumbnailWidth + ThumbnailSizer.LABEL_HEIGHT);
        // bindStatus and the selection branch reset every view that a recycled holder may carry
        // over from another camera.
        holder.bindStatus(camera);
        boolean selected = selectedIds.contains(cameraId);
        holder.thumbnail.setSelected(selected);
        if (selected) {
            holder.showSelectedOverlay();
        } else {
            holder.hideSelectedOverlay(camera);
        }
        // The listener is replaced on each bind, so a recycled cell reports the camera it shows
        // now.
        holder.thumbnail.setOnClickListener(v -> onItemClicked(holder, camera, cameraId, v));
    }

    private void onItemClicked(CameraViewHolder holder, Camera camera, long id, View v) {
        // The selection is kept by camera id; onBindViewHolder restores the flag and overlay.
        if (selectedIds.remove(id)) {
            v.setSelected(false);
            holder.hideSelectedOverlay(camera);
            deselectedClicks.onNext(id);
        } else {
            selectedIds.add(id);
            v.setSelected(true);
            holder.showSelectedOverlay();
            selectedClicks.onNext(id);
        }
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_wizard_camera_thumbnail, parent, false);
        return new CameraViewHolder(view);
    }

    public void setCameras(List<Camera> cameraModels) {
        cameras.clear();
        cameras.addAll(cameraModels);
        // Rebinds every cell, which also reapplies selection from selectedIds.
        notifyDataSetChanged();
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public ImageView thumbnail;
        public TextView offlineText;
        public TextView disabledText;
        public View selectionOverlay;
        public ImageView selectionIndicator;

        private CameraViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.view_thumbnail);
            offlineText = (TextView) itemView.findViewById(R.id.text_offline);
            disabledText = (TextView) itemView.findViewById(R.id.text_disabled);
            selectionOverlay = itemView.findViewById(R.id.overlay_camera_selected);
            selectionIndicator = (ImageView) itemView.findViewById(R.id.indicator_camera_selected);
            nameText = (TextView) itemView.findViewById(R.id.text_camera_name);
        }

        public void setThumbnailSize(int width, int height) {
            // Changes the item's existing layout params in place; they are present because
            // onCreateViewHolder inflates with the parent.
            itemView.getLayoutParams().width = width;
            itemView.getLayoutParams().height = height;
        }

        public void bindStatus(Camera camera) {
            // Disabled is checked first, so a disabled camera gets the gray image even when
            // online; only an enabled online camera shows its snapshot.
            if (camera.isDisabled()) {
                showDisabledThumbnail();
            } else if (camera.isOnline()) {
                showSnapshot(camera.getSnapshot());
            } else {
                showOfflineThumbnail();
            }
        }

        public final void showSnapshot(Bitmap bitmap) {
            // A missing snapshot falls back to the gray color.
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageResource(R.color.cool_gray);
            }
            // Each show method sets both status labels, so a recycled cell does not keep a label
            // from its last camera.
            offlineText.setVisibility(View.GONE);
            disabledText.setVisibility(View.GONE);
        }

        public final void showOfflineThumbnail() {
            thumbnail.setImageResource(R.drawable.bg_camera_offline_thumbnail);
            offlineText.setVisibility(View.VISIBLE);
            disabledText.setVisibility(View.GONE);
        }

        public final void showDisabledThumbnail() {
            thumbnail.setImageResource(R.color.cool_gray);
            offlineText.setVisibility(View.GONE);
            disabledText.setVisibility(View.VISIBLE);
        }

        public void showSelectedOverlay() {
            selectionOverlay.setVisibility(View.VISIBLE);
            selectionIndicator.setVisibility(View.VISIBLE);
        }

        public void hideSelectedOverlay(Camera camera) {
            selectionOverlay.setVisibility(View.GONE);
            selectionIndicator.setVisibility(View.GONE);
        }
    }
}
