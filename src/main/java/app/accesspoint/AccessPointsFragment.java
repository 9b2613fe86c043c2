/*
 * Screen listing camera hotspots, built on CameraPreviewFragment. newInstance stores the list in
 * the fragment arguments, and onCreate reads it back. onCreateView then builds an adapter from the
 * current list and the listener set through setOnSelectListener. updateHotspots may run before or
 * after the view exists: it always stores the list, and forwards it to the adapter only once one
 * has been created.
 */
package app.accesspoint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;
import com.norlenex.nubo.R;

import app.setup.CameraPreviewFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import callback.ValueConsumer;

public class AccessPointsFragment extends CameraPreviewFragment {

    public static final String ARGS_KEY = "AccessPoints";

    public AccessPointAdapter adapter;
    public List<CameraHotspot> hotspots;
    public ValueConsumer<CameraHotspot> consumer;

    public static AccessPointsFragment newInstance(ArrayList<CameraHotspot> accessPoints) {
        AccessPointsFragment fragment = new AccessPointsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_KEY, accessPoints);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, because the consumer reaches the adapter only when the
     * adapter is built; a later call does not reach an existing adapter. Returns this for
     * chaining.
     */
    public AccessPointsFragment setOnSelectListener(ValueConsumer<CameraHotspot> consumer) {
        this.consumer = consumer;
        return this;
    }

    public void updateHotspots(List<CameraHotspot> newList) {
        if (adapter != null) {
            hotspots = newList;
            adapter.setItems(newList);
        } else {
            hotspots = newList;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A list given to updateHotspots before onCreate is replaced here by the arguments list,
        // and a fragment made without newInstance has no arguments and fails.
        hotspots = getArguments().getParcelableArrayList(ARGS_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access_point, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter copies this list, so it must be non-null by the time the view is created.
        adapter = new AccessPointAdapter(hotspots, consumer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

}
