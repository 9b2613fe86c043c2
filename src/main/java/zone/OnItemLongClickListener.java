package zone;

import android.view.TextureView;

import app.camera2.Camera;

/** A long press on a camera row: the row's video surface and its camera; true when handled. */
public interface OnItemLongClickListener {
    boolean onItemLongClick(TextureView videoView, Camera camera);
}
