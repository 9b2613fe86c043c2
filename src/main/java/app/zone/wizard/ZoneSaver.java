/*
 * Shows a summary of the zone about to be created and reports the user's choice by completing one
 * of two Completables. The zone name and the list of camera ids come from the arguments written by
 * newInstance. The camera count shown is the size of that list.
 */
package app.zone.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;

/**
 * Last zone wizard step: sums up the zone name and how many cameras go into it; Save or Cancel
 * completes the matching Completable.
 */
public class ZoneSaver extends BaseWizardFragment {

    private static final String WIDTH_KEY = "WIDTH";
    private static final String ZONE_NAME_KEY = "ZONE_NAME";
    private static final String CAMERA_IDS_KEY = "CAMERA_IDS";

    /**
     * A CompletableSubject completes at most once, so later taps do nothing. A subscriber that
     * joins after completion still receives the completion.
     */
    private final CompletableSubject saveSubject = CompletableSubject.create();
    private final CompletableSubject cancelSubject = CompletableSubject.create();

    public static ZoneSaver newInstance(int containerWidth, String zoneName, ArrayList<Long> cameraIds) {
        Bundle args = new Bundle();
        args.putInt(WIDTH_KEY, containerWidth);
        args.putString(ZONE_NAME_KEY, zoneName);
        // The list is stored as Serializable, so it is read back as a raw ArrayList and only its
        // size is used.
        args.putSerializable(CAMERA_IDS_KEY, cameraIds);
        ZoneSaver fragment = new ZoneSaver();
        fragment.setArguments(args);
        return fragment;
    }

    public Completable getSaveObservable() {
        return saveSubject;
    }

    public Completable getCancelObservable() {
        return cancelSubject;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zone_saver, container, false);
        Bundle args = requireArguments();
        // A null list shows a count of 0, while ids [4, 9] show 2.
        ArrayList<?> ids = (ArrayList<?>) args.getSerializable(CAMERA_IDS_KEY);
        ((TextView) root.findViewById(R.id.label_zone_name)).setText(args.getString(ZONE_NAME_KEY));
        ((TextView) root.findViewById(R.id.text_camera_count)).setText(
                getString(R.string.ZoneCameraCount, ids == null ? 0 : ids.size()));
        // Save and Cancel are separate subjects, and nothing here stops both from completing if
        // the user taps both.
        root.findViewById(R.id.button_save).setOnClickListener(v -> saveSubject.onComplete());
        root.findViewById(R.id.button_cancel_zone).setOnClickListener(v -> cancelSubject.onComplete());
        return root;
    }

    @Override
    public int getTitleResId() {
        return R.string.ZoneSaveTitle;
    }
}
