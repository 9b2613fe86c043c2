/*
 * Holds one settings camera row, caching the thumbnail, label, badge and chevron views from the
 * row's data binding so the adapter can set them on each bind without looking them up again.
 */
package settings;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CameraRowBinding;

public class CameraViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;
    public TextView label;
    public ImageView badge;
    public ImageView chevron;

    public CameraViewHolder(CameraRowBinding viewDataBinding) {
        super(viewDataBinding.getRoot());

        thumbnail = viewDataBinding.thumbnail;
        label = viewDataBinding.label;
        badge = viewDataBinding.badge;
        chevron = viewDataBinding.chevron;
    }
}
