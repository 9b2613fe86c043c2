package ui.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/** The live player's video surface; reset() drops any scale or offset so frames and snapshots fill it as decoded. */
public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Back to the identity transform. */
    public void reset() {
        setTransform(null);
    }
}
