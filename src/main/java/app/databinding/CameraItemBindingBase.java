/*
 * Declares the views and bindable state shared by camera thumbnail item bindings, and leaves view
 * lookup and binding logic to subclasses. A subclass constructor finds the eight views and passes
 * them up. Its setCamera and setUseCompactText must store into the protected fields, because
 * getCamera and getUseCompactText read those fields directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.camera2.Camera;
import com.makeramen.roundedimageview.RoundedImageView;

/** Base binding of item_dashboard_camera_thumbnail: a camera's snapshot, name and recording state. */
public abstract class CameraItemBindingBase extends ViewDataBinding {
    @NonNull
    public final View dimView;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final ImageView icFirmwareUpgrade;

    @NonNull
    public final TextView textCameraDescription;

    @NonNull
    public final TextView textCameraName;

    @NonNull
    public final ImageView imageRecordingIndicator;

    @NonNull
    public final RoundedImageView imageCameraSnapshot;

    /**
     * Null until a subclass setter stores a camera. getCamera returns it unchanged, so callers
     * must handle null.
     */
    @Bindable
    protected Camera camera;

    /**
     * Defaults to false until setUseCompactText is called.
     */
    @Bindable
    protected boolean useCompactText;

    /**
     * bindingComponent is typed Object, as the base ViewDataBinding constructor takes it.
     * localFieldCount is passed through so each subclass states how many fields it observes.
     */
    protected CameraItemBindingBase(Object bindingComponent, View root, int localFieldCount,
            View dimView, Guideline guidelineLeft, Guideline guidelineRight, ImageView icFirmwareUpgrade,
            TextView textCameraDescription, TextView textCameraName, ImageView imageRecordingIndicator,
            RoundedImageView imageCameraSnapshot) {
        super(bindingComponent, root, localFieldCount);
        this.dimView = dimView;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.icFirmwareUpgrade = icFirmwareUpgrade;
        this.textCameraDescription = textCameraDescription;
        this.textCameraName = textCameraName;
        this.imageRecordingIndicator = imageRecordingIndicator;
        this.imageCameraSnapshot = imageCameraSnapshot;
    }

    public abstract void setCamera(@Nullable Camera camera);

    @Nullable
    public Camera getCamera() {
        return camera;
    }

    public abstract void setUseCompactText(boolean useCompactText);

    public boolean getUseCompactText() {
        return useCompactText;
    }
}
