/*
 * Feeds the camera list on the settings screen: one row per camera, plus a trailing add-new row
 * when the config or the account features allow adding cameras. Both row kinds share one holder
 * and layout, and onBindViewHolder picks bindAddNew or bindCamera by position. Clicks go to the
 * SettingsItemClickListener as either a position or an add-new request. swapItems replaces the
 * list contents and redraws everything.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.camera2.Camera;
import app.databinding.CameraRowBinding;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import util.ColorResolver;

public class SettingsCameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {

    public static final String TAG = "SettingsCameraAdapter";
    public static final int VIEW_TYPE_ADD = 1;

    /**
     * Owned by this adapter and changed only through swapItems, which refills it in place.
     */
    public List<Camera> cameras;

    public Context context;
    public SettingsItemClickListener listener;

    public SettingsCameraAdapter(Context context, SettingsItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        cameras = new ArrayList<>();
    }

    private void onItemClick(int pos, View v) {
        listener.onItemClick(pos);
    }

    private void onAddNewClick(View v) {
        listener.onAddNewClick();
    }

    @Override
    public int getItemCount() {
        // Must match the condition in isAddNewPosition; with three cameras and adding allowed the
        // count is four, the last row being the add-new entry.
        if (M2Application.getConfig().isAddCameraEnabled() || M2Application.getInstance().getAccountFeatures().isCameraAdditionAllowed()) {
            return cameras.size() + VIEW_TYPE_ADD;
        }

        return cameras.size();
    }

    @Override
    public long getItemId(int position) {
        try {
            return cameras.get(position).getId();
        } catch (IndexOutOfBoundsException ex) {
            // Reached for the add-new row, which has no camera; with three cameras its position 3
            // yields id -3.
            return -position;
        }
    }

    public final void bindCamera(final CameraViewHolder holder, final int position) {
        Camera camera = cameras.get(position);

        // Rows are recycled between camera and add-new use, so every view property that bindAddNew
        // sets is reset here.
        holder.thumbnail.clearColorFilter();

        if(camera.hasThumbnail()) {
            holder.thumbnail.setImageBitmap(camera.getThumbnail());
        } else {
            holder.thumbnail.setImageResource(R.color.cool_gray);
        }

        holder.label.setText(camera.getName());
        holder.label.setTextColor(ColorResolver.getColor(R.color.dark));

        // The badge and the tinted chevron appear together; otherwise both are cleared.
        if (M2Application.getCameraManager().shouldShowBadge(camera)) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.chevron.setColorFilter(ColorResolver.getColor(R.color.light));
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.chevron.clearColorFilter();
        }

        holder.chevron.setImageResource(R.drawable.chevron_right);

        // The position is captured when the row is bound and passed to the listener on click.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    public final void bindAddNew(final CameraViewHolder holder) {
        holder.thumbnail.setImageResource(R.drawable.addnew);
        holder.thumbnail.setColorFilter(ColorResolver.getColor(R.color.light));

        holder.label.setTextColor(ColorResolver.getColor(R.color.light));
        holder.label.setText(context.getString(R.string.AddNewCloudCam));

        holder.badge.setVisibility(View.GONE);
        holder.chevron.setImageResource(R.drawable.chevron_right_purp);
        holder.chevron.setColorFilter(ColorResolver.getColor(R.color.light));

        holder.itemView.setOnClickListener(v -> onAddNewClick(v));
    }

    public Camera getCamera(int position) {
        return cameras.get(position);
    }

    public final boolean isAddNewPosition(int position) {
        // Any position at or past the camera count is the add-new row, but only while adding is
        // allowed; otherwise no position is.
        if (M2Application.getConfig().isAddCameraEnabled() || M2Application.getInstance().getAccountFeatures().isCameraAdditionAllowed()) {
            return position >= cameras.size();
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull final CameraViewHolder holder, int position) {
        if (isAddNewPosition(position)) {
            bindAddNew(holder);
        } else {
            bindCamera(holder, position);
        }
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, since camera and add-new rows use the same row layout.
        CameraRowBinding binding  = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.row_settings_cameras, parent, false);
        return new CameraViewHolder(binding);
    }

    public void swapItems(List<Camera> newItems) {
        // newItems must not be null: the log tolerates null, but addAll does not.
        Log.d(TAG, "swapItems() newList: " + ((newItems != null) ? newItems.size() : "null"));

        cameras.clear();
        cameras.addAll(newItems);
        notifyDataSetChanged();
    }
}
