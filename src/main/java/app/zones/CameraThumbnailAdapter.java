/*
 * RecyclerView adapter for a grid of camera thumbnails, with an optional first tile for offline
 * cameras. When offlineCount is above zero, the tile takes position 0 and every camera moves down
 * one position; each mapping method repeats that offset. Each camera gets a view type: locked,
 * updating firmware, or plain. Its matching holder is bound, and a click listener pushes the
 * camera id, or OFFLINE_ID for the tile, into a subject that getClicks exposes. setCameras
 * replaces the whole list and redraws, and plain cameras also get a peek preview attached to the
 * weakly held activity.
 */
package app.zones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.thumbnails.CameraViewHolder;
import app.thumbnails.FirmwareCameraViewHolder;
import app.thumbnails.LockedCameraViewHolder;
import app.thumbnails.OfflineCameraViewHolder;

import com.klinker.android.peekview.PeekViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import app.databinding.CameraItemBindingBase;
import app.databinding.ItemOfflineCamerasThumbnailBinding;

import app.camera2.Camera;

import app.peek.PeekOptions;
import app.peek.PeekViewBuilder;

import app.listener.ViewListenerAdapter;

import status.CameraStatus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_OFFLINE_CAMERAS = 0;
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_LOCKED_CAMERA = 2;

    /**
     * Both firmware names hold 3, so the switch in onBindViewHolder and getItemViewType refer to
     * the same type.
     */
    public static final int TYPE_FIRMWARE_CAMERA_ALT = 3;
    public static final int TYPE_FIRMWARE_CAMERA = TYPE_FIRMWARE_CAMERA_ALT;

    /**
     * The offline tile's stable id is -2, while its click emits OFFLINE_ID (-1). EMPTY_ID shares
     * -2 and is what the pager emits for clicks on empty grid space.
     */
    public static final int ADD_ITEM_ID = -2;
    public static final long OFFLINE_ID = -1;
    public static final long EMPTY_ID = ADD_ITEM_ID;

    /**
     * Owned by the adapter and only refilled in place by setCameras; getCameras returns this live
     * list, not a copy.
     */
    public final List<Camera> cameras;
    /**
     * Above zero it adds the offline tile and is shown on that tile; zero or less means no tile.
     */
    public int offlineCount;
    public final boolean showSmallThumbnails;
    /**
     * A hot subject: subscribers see only clicks made after they subscribe.
     */
    public final PublishSubject<Long> clickSubject = PublishSubject.create();
    /**
     * Held weakly so the adapter does not keep the activity alive; showPeek does nothing once it
     * is gone.
     */
    public final WeakReference<PeekViewActivity> activityRef;

    public CameraThumbnailAdapter(boolean showSmallThumbnails, PeekViewActivity activity) {
        this.cameras = new ArrayList<>();
        this.showSmallThumbnails = showSmallThumbnails;
        this.activityRef = new WeakReference<>(activity);
    }

    private void onOfflineClicked(View view) {
        clickSubject.onNext(OFFLINE_ID);
    }

    private void onLockedCameraClicked(Camera camera, View view) {
        clickSubject.onNext(camera.getId());
    }

    private void onFirmwareCameraClicked(Camera camera, View view) {
        clickSubject.onNext(camera.getId());
    }

    private void onCameraClicked(Camera camera, View view) {
        clickSubject.onNext(camera.getId());
    }

    @Override
    public int getItemCount() {
        // Example: 5 cameras with offlineCount 2 give 6 items; with offlineCount 0 they give 5.
        return offlineCount > 0 ? cameras.size() + 1 : cameras.size();
    }

    @Override
    public long getItemId(int position) {
        // With the tile present, position 0 is -2 and position 3 maps to cameras.get(2); these ids
        // back setHasStableIds in the pager.
        if (offlineCount > 0 && position == 0) {
            return ADD_ITEM_ID;
        } else if (offlineCount > 0) {
            return cameras.get(position - 1).getId();
        } else {
            return cameras.get(position).getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int t;
        if (offlineCount > 0 && position == 0) {
            t = TYPE_OFFLINE_CAMERAS;
        } else {
            int p = offlineCount > 0 ? position - 1 : position;
            Camera camera = cameras.get(p);

            // The locked check comes first, so a locked camera that is updating firmware still
            // gets the locked holder.
            t = camera.isLocked() ? TYPE_LOCKED_CAMERA :
                    CameraStatus.UpdatingFirmware == camera.getStatus() ? TYPE_FIRMWARE_CAMERA_ALT :
                            TYPE_CAMERA;
        }

        return t;
    }

    public List<Camera> getCameras() {
        return cameras;
    }

    public Observable<Long> getClicks() {
        return clickSubject;
    }

    /**
     * The camera is captured, so its snapshot is read when the peek callback fires, not when the
     * item is bound.
     */
    public final void showPeek(final Camera camera, View view) {
        PeekViewActivity activity = activityRef.get();
        if (activity == null) return;

        PeekOptions options = new PeekOptions();
        options.setEnabled(true);

        PeekViewBuilder.create(R.layout.view_camera_peek, new ViewListenerAdapter() {
            @Override
            public void onItemClick(View peekView) {
                RoundedImageView thumbnail = peekView.findViewById(R.id.image_camera_peek);
                thumbnail.setImageBitmap(camera.getSnapshot());
            }
        }).withOptions(options).applyTo(activity, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder, so it matches what getItemViewType chose for this
        // position; the same minus-one offset then finds the camera.
        int type = holder.getItemViewType();

        int p;
        switch (type) {
            case TYPE_OFFLINE_CAMERAS:
                OfflineCameraViewHolder offlineCameraViewHolder = (OfflineCameraViewHolder) holder;
                offlineCameraViewHolder.bind(offlineCount, isCompact());
                holder.itemView.setOnClickListener(this::onOfflineClicked);
                break;
            case TYPE_LOCKED_CAMERA:
                p = offlineCount > 0 ? position - 1 : position;

                final Camera lockedCamera = cameras.get(p);
                LockedCameraViewHolder lockedCameraViewHolder = (LockedCameraViewHolder) holder;
                lockedCameraViewHolder.bind(lockedCamera, isCompact());
                holder.itemView.setOnClickListener(v -> onLockedCameraClicked(lockedCamera, v));
                break;
            case TYPE_FIRMWARE_CAMERA:
                p = offlineCount > 0 ? position - 1 : position;

                final Camera firmwareCamera = cameras.get(p);
                FirmwareCameraViewHolder firmwareCameraViewHolder = (FirmwareCameraViewHolder) holder;
                firmwareCameraViewHolder.bind(firmwareCamera);
                holder.itemView.setOnClickListener(v -> onFirmwareCameraClicked(firmwareCamera, v));
                break;
            case TYPE_CAMERA:
            // Unknown types fall through here and are cast to CameraViewHolder. Only plain cameras
            // get a peek preview.
            default:
                p = offlineCount > 0 ? position - 1 : position;

                final Camera camera = cameras.get(p);
                CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
                cameraViewHolder.bind(camera);
                holder.itemView.setOnClickListener(v -> onCameraClicked(camera, v));
                showPeek(camera, holder.itemView);
                break;
        }
    }

    @SuppressWarnings("IfCanBeSwitch")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // All three camera types share one thumbnail layout and differ only in holder class; the
        // offline tile has its own layout. Layouts are inflated unattached because RecyclerView
        // adds the views itself.
        if (viewType == TYPE_OFFLINE_CAMERAS) {
            ItemOfflineCamerasThumbnailBinding binding =
                    (ItemOfflineCamerasThumbnailBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.item_offline_cameras_thumbnail, parent, false);

            vh = new OfflineCameraViewHolder(binding);
        } else if (viewType == TYPE_LOCKED_CAMERA) {
            CameraItemBindingBase binding = (CameraItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_dashboard_camera_thumbnail, parent, false);
            vh = new LockedCameraViewHolder(binding);
        } else if (viewType == TYPE_FIRMWARE_CAMERA) {
            CameraItemBindingBase binding = (CameraItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_dashboard_camera_thumbnail, parent, false);
            vh = new FirmwareCameraViewHolder(binding);
        } else {
            CameraItemBindingBase binding = (CameraItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_dashboard_camera_thumbnail, parent, false);
            vh = new CameraViewHolder(binding);
        }

        return vh;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * are not seen. notifyDataSetChanged rebinds every item.
     */
    public void setCameras(List<Camera> cameras, int offlineCount) {
        this.offlineCount = offlineCount;
        this.cameras.clear();
        this.cameras.addAll(cameras);

        notifyDataSetChanged();
    }

    public final boolean isCompact() {
        // The count includes the tile: 3 cameras plus the offline tile make 4, which is compact.
        return showSmallThumbnails || getItemCount() > 3;
    }

}
