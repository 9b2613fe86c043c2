/*
 * Shows a zone's settings screen, with an editable zone name, the zone's camera list and an error
 * panel with a refresh button. The zone id comes from fragment arguments. onCreateView inflates
 * the binding, builds a ZoneSettingsPresenter for that zone and sets up the views. The presenter
 * is attached only while the fragment is marked visible to the user, and it reports back through
 * the CameraListView callbacks. Those callbacks post UI work to the main thread. Tapping a camera
 * opens its settings for a result, and any returned result redraws the list.
 */
package app.zone;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.feature.zonesettings.ZoneSettingNewCameraActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.camera2.Camera;
import app.databinding.FragmentSettingsBinding;

import androidx.core.content.ContextCompat;

import crash.CrashReporter;

import java.util.List;

import settings.DividerItemDecoration;
import settings.SettingsCameraAdapter;
import settings.SettingsItemClickListener;

import tasks.TaskRunner;

import util.Navigator;
import util.WifiFieldFeedback;

import widget.ActionButton;

import zonepresenter.ZoneSettingsPresenter;

import app.cameras.CameraListView;

public class ZoneSettingsFragment extends Fragment implements CameraListView {

    public static final String TAG = "SettingsFragment";

    public FragmentSettingsBinding binding;
    public ZoneSettingsPresenter viewModel;
    public SettingsCameraAdapter adapter;
    /**
     * Set to -1 when the fragment has no arguments or no ZONE_ID.
     */
    public long zoneId;
    /**
     * Set by showTitle and passed on when adding a camera, so it stays null until a title has been
     * shown.
     */
    public String zoneName;

    private void showZoneNameText(String text) {
        binding.zoneNameInput.setText(text);
    }

    /**
     * Static forwarders called by the adapter's click listener.
     */
    public static void openNewCameraScreen(ZoneSettingsFragment fragment) {
        fragment.openNewCameraActivity();
    }

    public static void openCameraSettingsAt(ZoneSettingsFragment fragment, int position) {
        fragment.openCameraSettings(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: returning from any activity started for a result
        // redraws the current list items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        zoneId = args != null ? args.getLong("ZONE_ID", -1L) : -1L;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        // A new presenter is built with each view. It only starts receiving the view once
        // attachPresenter runs from onResume or setUserVisibleHint.
        viewModel = new ZoneSettingsPresenter(M2Application.getZoneRepository(), M2Application.getCameraStore(), zoneId);

        setupViews();

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A fragment still marked visible keeps its presenter attached through pause; only a
        // hidden one detaches here.
        if (!getUserVisibleHint()) {
            detachPresenter();
        }

        // Clearing focus and the error resets the name field each time the screen pauses.
        binding.zoneNameInput.clearFocus();
        binding.zoneNameLayout.setError(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        Navigator.recordResume(TAG, System.currentTimeMillis());

        if (getUserVisibleHint()) {
            attachPresenter();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // An exception while saving state is recorded and reported instead of crashing; the pause
        // time is recorded only on this failure path.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Navigator.recordPause(TAG, System.currentTimeMillis());
            CrashReporter.getInstance().recordException(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes drive attach and detach, so paging away from this fragment stops the
        // presenter even while it stays resumed.
        if (isVisibleToUser) {
            attachPresenter();
        } else {
            detachPresenter();
        }
    }

    public static void onRefreshClick(View view) {
        NetworkChangeReceiver.checkConnection();
    }

    public final void attachPresenter() {
        // The null check matters because the visibility hint can arrive before onCreateView has
        // created the presenter.
        if (viewModel != null) {
            viewModel.attach(this);
        }
    }

    public final void detachPresenter() {
        if (viewModel != null) {
            viewModel.detach();
        }
    }

    public final void openCameraSettings(int position) {
        // The camera id comes from the adapter at the clicked position; the result for request
        // code 0 comes back to onActivityResult.
        long cameraId = adapter.getCamera(position).getId();
        Intent intent = CameraSettingsActivity.newIntent(getActivity(), cameraId, zoneId);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public final void openNewCameraActivity() {
        startActivity(ZoneSettingNewCameraActivity.newIntent(getActivity(), zoneId, zoneName));
    }

    public final void setupRecyclerView() {
        adapter = createAdapter();
        // Stable ids tell RecyclerView that each item's id identifies it across data changes.
        adapter.setHasStableIds(true);
        binding.cameraList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.cameraList.setAdapter(adapter);
        final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider_settings_camera_list);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(divider);
        binding.cameraList.addItemDecoration(dividerDecoration);
    }

    @NonNull
    public final SettingsCameraAdapter createAdapter() {
        return new SettingsCameraAdapter(getContext(), new SettingsItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openCameraSettingsAt(ZoneSettingsFragment.this, position);
            }

            @Override
            public void onAddNewClick() {
                openNewCameraScreen(ZoneSettingsFragment.this);
            }
        });
    }

    public final void setupViews() {
        setupNameField();
        setupRecyclerView();
        setupRefreshButton();
    }

    /**
     * Any old error is cleared first. Only the Done action is handled: a valid name goes to the
     * presenter, and the keyboard and focus are dropped. An invalid name shows the
     * special-characters error and keeps focus. Other actions return false so the system handles
     * them.
     */
    public final boolean handleEditorAction(int actionId) {
        binding.zoneNameLayout.setError(null);

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String name = binding.zoneNameInput.getText().toString();
            if (WifiFieldFeedback.isValid(name)) {
                viewModel.renameZone(name);
                Navigator.hideKeyboard(getActivity());
                binding.zoneNameInput.clearFocus();
            } else {
                showMessageRes(R.string.ZoneNameSpecialCharactersError);
            }

            return true;
        }

        return false;
    }

    public final void setupNameField() {
        // Editing is allowed if the app config permits it or the user is premium; otherwise the
        // field is disabled and gets no listener.
        if (M2Application.getAppConfig().isZoneNameEditable()
                || M2Application.getUserRightsManager().getUserRights().isPremium()) {
            binding.zoneNameInput.setOnEditorActionListener((v, actionId, event)
                    -> onEditorAction(v, actionId, event));
        } else {
            binding.zoneNameInput.setEnabled(false);
        }
    }

    public final void setupRefreshButton() {
        ViewGroup refreshButton = binding.getRoot().findViewById(R.id
                .layout_purple_button_container);
        ActionButton.setButtonText(refreshButton, getString(R.string.Refresh));
        View refreshButtonView = refreshButton
                .findViewById(R.id.layout_purple_button_view);
        // The button only triggers a network connection check; it does not reload the zone itself.
        refreshButtonView.setOnClickListener(v -> onRefreshClick(v));
    }

    /**
     * Each view callback posts its UI change to the main thread, so the presenter may call them
     * from a background thread.
     */
    @Override
    public void showContent() {
        TaskRunner.runOnUiThread(() -> hideError());
    }

    @Override
    public void showOffline() {
        TaskRunner.runOnUiThread(() -> showNoInternet());
    }

    @Override
    public void showServerDown() {
        TaskRunner.runOnUiThread(() -> showServerError());
    }

    @Override
    public void showTitle(String text) {
        // zoneName is stored at once on the calling thread, before the posted UI update runs, so
        // openNewCameraActivity uses the latest title.
        zoneName = text;
        ThreadUtils.runOnUiThread(() -> showZoneName(text));
    }

    @Override
    public void showMessageRes(@StringRes int messageResId) {
        TaskRunner.runOnUiThread(() -> showNameError(messageResId));
    }

    @Override
    public void showMessage(String text) {
        // Shows free text as the error under the zone name field, the same place name validation
        // errors appear.
        TaskRunner.runOnUiThread(() -> binding.zoneNameLayout.setError(text));
    }

    @Override
    public void showCameras(final List<Camera> cameras) {
        TaskRunner.runOnUiThread(() -> updateCameraList(cameras));
    }

    private void updateCameraList(List<Camera> cameras) {
        adapter.swapItems(cameras);
    }

    /**
     * The error and content layouts swap visibility; INVISIBLE keeps each one's space in the
     * layout.
     */
    private void showNoInternet() {
        binding.contentLayout.setVisibility(View.INVISIBLE);
        binding.errorLayout.errorText.setText(R.string.NoInternetConnection);
        binding.errorLayout.getRoot().setVisibility(View.VISIBLE);
    }

    private void showServerError() {
        binding.contentLayout.setVisibility(View.INVISIBLE);
        binding.errorLayout.errorText.setText(R.string.ServerError);
        binding.errorLayout.getRoot().setVisibility(View.VISIBLE);
    }

    private void hideError() {
        binding.errorLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.contentLayout.setVisibility(View.VISIBLE);
    }

    private void showZoneName(String newZoneName) {
        binding.zoneNameLayout.setError(null);
        binding.zoneNameInput.setText(newZoneName);
        binding.zoneNameInput.clearFocus();
    }

    private void showNameError(int message) {
        binding.zoneNameLayout.setError(getString(message));
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return handleEditorAction(actionId);
    }
}
