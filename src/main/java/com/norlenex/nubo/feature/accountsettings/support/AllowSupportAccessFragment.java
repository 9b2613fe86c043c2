/*
 * Offers support access: a list of durations keyed 0 to 4 and a switch for showing video. Creating
 * the view, tapping a row in TimeOptionAdapter and flipping the switch all run applyTimeOption
 * with the adapter's selected code. applyTimeOption reports that code and the switch state to the
 * host through SupportAccessListener, which the host must implement.
 */
package com.norlenex.nubo.feature.accountsettings.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

import settings.DividerItemDecoration;

public class AllowSupportAccessFragment extends Fragment {

    public SupportAccessListener listener;
    public TimeOptionAdapter adapter;
    /**
     * Keys are the codes AllowSupportAccessWithEndTimeActivity switches on (0 unlimited, 1 to 4
     * for 4, 12, 24 and 48 hours); values are the labels shown. The adapter is given this same
     * map.
     */
    public final Map<Integer, String> timeOptions = new HashMap<>();
    public static final String TAG = "AllowSupportAccessFragment";
    /**
     * Starts true, so the switch is shown checked and the first report includes video.
     */
    public boolean showVideo = true;

    public static AllowSupportAccessFragment newInstance() {
        return new AllowSupportAccessFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SupportAccessListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_allow_support_access, container, false);
        // Filled before setupRecycler so the map the adapter receives already holds its five
        // entries.
        populateTimeOptions();
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler_allow_support_access);
        setupRecycler(recycler);

        SettingsButton toggleVideo = view.findViewById(R.id.row_show_video);
        toggleVideo.showSwitch();
        toggleVideo.setSwitchChecked(showVideo);
        toggleVideo.setSwitchListener(this::onShowVideoChanged);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created fresh in onCreateView, so this reports its starting code 0 as
        // soon as the view exists, before any tap.
        applyTimeOption(adapter.getSelectedTime());
    }

    private void onShowVideoChanged(CompoundButton button, boolean showVideo) {
        // A switch change re-sends the current duration with the new flag, so the host always gets
        // both values together.
        this.showVideo = showVideo;
        applyTimeOption(adapter.getSelectedTime());
    }

    public final void populateTimeOptions(){
        timeOptions.put(0, getString(R.string.Infinite));
        timeOptions.put(1, getString(R.string.HelpdeskDuration4h));
        timeOptions.put(2, getString(R.string.HelpdeskDuration12h));
        timeOptions.put(3, getString(R.string.HelpdeskDuration24h));
        timeOptions.put(4, getString(R.string.HelpdeskDuration48h));
    }

    /**
     * Scans the keys for one equal to the given code and reports it once; a code with no entry
     * reports nothing. Integer.decode turns each key's text back into an Integer for the
     * comparison.
     */
    public final void applyTimeOption(Integer integer) {
        for(Object key: timeOptions.keySet().toArray()){
            Integer timeKey = Integer.decode(key.toString());
            if (integer.equals(timeKey)){
                listener.onSupportAccessRequested(timeKey, showVideo);
                break;
            }
        }
    }

    public final void setupRecycler(RecyclerView recyclerView) {
        adapter = new TimeOptionAdapter(getContext(), timeOptions);
        // A row tap in the adapter feeds its key straight into applyTimeOption.
        adapter.setListener(this::applyTimeOption);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_light_gray)));
    }

    public interface SupportAccessListener {
        void onSupportAccessRequested(Integer time, boolean showVideo);
    }
}
