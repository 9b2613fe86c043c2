/*
 * Binds a camera card's views to two inputs, a Camera and a compact-text flag, and redraws only
 * the views that the changed input affects. setCamera and setUseCompactText, or setVariable with
 * ids 1 and 6, store the value, set a bit in mDirtyFlags under the object lock and request a
 * rebind. executeBindings later swaps the flags to zero and uses masks to decide which views to
 * update. The Camera drives the name, recording indicator and snapshot, while the flag drives the
 * description's text size.
 */
package app.databinding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.camera2.Camera;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.SquareCardView;

public class CameraItemBinding extends CameraItemBindingBase {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the four views that carry no bound value (two guidelines, the firmware icon and the
     * dim view) slots 5 to 8. Slots 0 to 4 hold the root and the four views that executeBindings
     * updates.
     */
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_left, 5);
        sViewsWithIds.put(R.id.guideline_right, 6);
        sViewsWithIds.put(R.id.ic_firmware_upgrade, 7);
        sViewsWithIds.put(R.id.dim_view, 8);
    }

    @androidx.annotation.NonNull
    public final SquareCardView cardRoot;

    // Dirty bits: 0x1 useCompactText, 0x2 camera, 0x4 full rebind
    public long mDirtyFlags = -1L;

    public CameraItemBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        // mapBindings walks root and fills a nine-slot array, indices 0 to 8, which the
        // constructor below unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public CameraItemBinding(final androidx.databinding.DataBindingComponent bindingComponent,
            final View root, final Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not array order; for example,
        // the dim view from slot 8 comes first.
        super(bindingComponent, root, 0
                , (View) bindings[8]
                , (Guideline) bindings[5]
                , (Guideline) bindings[6]
                , (ImageView) bindings[7]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (ImageView) bindings[2]
                , (RoundedImageView) bindings[1]
        );
        this.cardRoot = (SquareCardView) bindings[0];
        this.cardRoot.setTag(null);
        this.textCameraName.setTag(null);
        this.textCameraDescription.setTag(null);
        this.imageRecordingIndicator.setTag(null);
        this.imageCameraSnapshot.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills all views even if no setter
        // is ever called.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 overlaps both masks used in executeBindings, 0x5 and 0x6, so one full pass
            // updates the text size and all camera views.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Id 6 is the compact-text flag and id 1 the camera; any other id is reported as not set
        // by returning false.
        if (6 == variableId) {
            setUseCompactText((Boolean) variable);
        }
        else if (1 == variableId) {
            setCamera((Camera) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Reads and zeroes the flags in one locked step, so a setter that runs during the pass
        // sets its bit again and gets a later pass of its own.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final boolean useCompactText = this.useCompactText;
        final Camera camera = this.camera;
        float textCameraDescriptionSizePx = 0;
        boolean isCameraRecording = false;

        // Mask 0x5 is the compact-text bit plus the full-rebind bit. For example, after only
        // setCamera the flags are 0x2, 0x2 & 0x5 is 0, and the text size is left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= useCompactText ? 0x10L : 0x8L;
            }

            // getDimension returns pixels, which matches the pixel size that
            // TextViewBindingAdapter.setTextSize applies below.
            textCameraDescriptionSizePx = useCompactText
                    ? textCameraDescription.getResources().getDimension(R.dimen.text_normal)
                    : textCameraDescription.getResources().getDimension(R.dimen.text_big);
        }


        String textCameraNameText = null;
        Drawable imageRecordingIndicatorBackground = null;
        Bitmap imageCameraSnapshotCameraSnapshot = null;

        if ((dirtyFlags & 0x6L) != 0) {
            // A null camera leaves the name and snapshot null and recording false, so the card
            // clears its name and image and shows the not-recording indicator.
            if (camera != null) {
                isCameraRecording = camera.isRecording();
                textCameraNameText = camera.getName();
                imageCameraSnapshotCameraSnapshot = camera.getSnapshot();
            }

            if ((dirtyFlags & 0x6L) != 0) {
                dirtyFlags |= isCameraRecording ? 0x40L : 0x20L;
            }

            imageRecordingIndicatorBackground = androidx.core.content.ContextCompat.getDrawable(imageRecordingIndicator.getContext()
                    , isCameraRecording ? R.drawable.ic_indicator_recording : R.drawable.ic_indicator_not_recording);
        }

        if ((dirtyFlags & 0x6L) != 0) {
            // Name, indicator and snapshot are written together under the same 0x6 mask, so after
            // a pass they always come from the same camera.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textCameraName, textCameraNameText);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageRecordingIndicator
                    , imageRecordingIndicatorBackground);
            this.imageCameraSnapshot.setImageBitmap(imageCameraSnapshotCameraSnapshot);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.textCameraDescription, textCameraDescriptionSizePx);
        }
    }

    @Override
    public void setCamera(@androidx.annotation.Nullable Camera camera) {
        // The field is written before the dirty bit is set under the lock, so a pass that sees the
        // bit also sees the new camera.
        this.camera = camera;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies property id 1, the same id that setVariable maps to the camera;
        // setUseCompactText likewise uses id 6.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setUseCompactText(boolean useCompactText) {
        this.useCompactText = useCompactText;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

}
