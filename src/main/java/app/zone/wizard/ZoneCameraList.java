/*
 * Builds a wizard page from its fragment arguments and turns its two buttons into stream events
 * for the host. newInstance stores the zone name and the back and removed flags in the arguments,
 * and onCreateView and isBackEnabled read them back. "Add new camera" loads the supported models
 * on an io thread and pushes them to camerasSubject on the main thread. "Add existing" pushes the
 * current camera count to addMoreSubject. Loads still running are dropped when the view is
 * destroyed.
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
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.SupportedWizardModel;

import camera.wizard.BaseWizardFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import logging.Logger2;

/**
 * Zone wizard step that shows the zone just made and offers to add cameras to it: new ones (emits
 * the supported wizard models for the add-camera wizard) or ones already in the account.
 */
public class ZoneCameraList extends BaseWizardFragment {

    public static final String TAG = "ZoneCameraList";
    /**
     * These are the argument keys: newInstance writes them and the view code reads them, so both
     * sides must use the same names.
     */
    private static final String ZONE_NAME_KEY = "ZONE_NAME";
    private static final String SHOW_BACK_KEY = "SHOW_BACK";
    private static final String SHOW_REMOVED_KEY = "SHOW_REMOVED";

    /**
     * PublishSubjects only pass on events that happen after a subscription, so the host must
     * subscribe before the user taps.
     */
    private final PublishSubject<List<SupportedWizardModel>> camerasSubject = PublishSubject.create();
    private final PublishSubject<Integer> addMoreSubject = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static ZoneCameraList newInstance(String zoneName, boolean showBackButton, boolean showZoneRemoved) {
        Bundle args = new Bundle();
        args.putString(ZONE_NAME_KEY, zoneName);
        args.putBoolean(SHOW_BACK_KEY, showBackButton);
        args.putBoolean(SHOW_REMOVED_KEY, showZoneRemoved);
        ZoneCameraList fragment = new ZoneCameraList();
        fragment.setArguments(args);
        return fragment;
    }

    /** Emits the supported wizard models when the user asks to add a new camera. */
    public Observable<List<SupportedWizardModel>> getCamerasObservable() {
        return camerasSubject;
    }

    /** Emits the number of cameras in the account when the user asks to add existing cameras. */
    public Observable<Integer> getAddMoreObservable() {
        return addMoreSubject;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zone_camera_list, container, false);
        // requireArguments throws if the fragment was built without arguments, as it is when
        // newInstance is skipped.
        Bundle args = requireArguments();
        ((TextView) root.findViewById(R.id.label_zone_name)).setText(args.getString(ZONE_NAME_KEY));
        root.findViewById(R.id.text_zone_removed)
                .setVisibility(args.getBoolean(SHOW_REMOVED_KEY) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.button_add_new_camera).setOnClickListener(v -> loadSupportedModels());
        // The count is read at tap time, so it includes cameras added after the page was built.
        root.findViewById(R.id.button_add_existing_camera).setOnClickListener(
                v -> addMoreSubject.onNext(M2Application.getCameraManager().size()));
        return root;
    }

    private void loadSupportedModels() {
        // Each tap starts a new load. A failure is only logged, so subscribers receive nothing,
        // and the subject stays open for a later tap.
        disposables.add(M2Application.getWizardRepository().loadWizards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(camerasSubject::onNext,
                        e -> Logger2.error(TAG, "Failed to load the supported models: " + e.getMessage())));
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending loads but leaves the container usable, so a recreated view
        // can add new ones.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public int getTitleResId() {
        return R.string.ZoneCamerasTitle;
    }

    @Override
    public boolean isBackEnabled() {
        // This also calls requireArguments, so unlike the name step it has no default when the
        // arguments are missing.
        return requireArguments().getBoolean(SHOW_BACK_KEY);
    }

    @Override
    public boolean isCancelEnabled() {
        return true;
    }
}
