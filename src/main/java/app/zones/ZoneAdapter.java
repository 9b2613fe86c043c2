package app.zones;

import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.zone.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.camera2.Camera;
import dashboard.ZoneDashboardModel;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * The zone cards of the zones dashboard. Each card shows the zone's name and its cameras as
 * thumbnails, offline cameras gathered in one tile: in a grid when they fit on one page of 8,
 * otherwise in pages with a dots indicator. Tapping a card's thumbnails or its arrow emits the
 * zone on zoneEvents. Swiped-away zones are held until their deletion is confirmed, so they can be
 * put back.
 */
public class ZoneAdapter extends RecyclerView.Adapter<ZoneCardViewHolder> {
    private static final int PAGE_SIZE = 8;

    private final PeekViewActivity activity;
    private final LongSparseArray<Boolean> hiddenZones;
    private final List<Zone> zones = new ArrayList<>();
    private ZoneDashboardModel model = new ZoneDashboardModel(new ArrayList<>());
    /** Removed zones waiting for their deletion, with the position each had, oldest first. */
    private final Map<Zone, Integer> removedZones = new LinkedHashMap<>();
    private final PublishSubject<Zone> zoneEvents = PublishSubject.create();
    private final PublishSubject<Zone> restoredZones = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The current click subscription of each bound card. */
    private final Map<ZoneCardViewHolder, Disposable> holderClicks = new HashMap<>();

    public ZoneAdapter(PeekViewActivity activity, LongSparseArray<Boolean> hiddenZones) {
        this.activity = activity;
        this.hiddenZones = hiddenZones;
    }

    public void setModel(ZoneDashboardModel model) {
        this.model = model;
        zones.clear();
        for (Zone zone : model.getZones()) {
            if (!hiddenZones.get(zone.getId(), false) && !removedZones.containsKey(zone)) {
                zones.add(zone);
            }
        }
        notifyDataSetChanged();
    }

    public Zone getZone(int position) {
        return zones.get(position);
    }

    public void insertZone(Zone zone, int position) {
        removedZones.remove(zone);
        int index = Math.max(0, Math.min(position, zones.size()));
        zones.add(index, zone);
        notifyItemInserted(index);
        restoredZones.onNext(zone);
    }

    /** Puts back a zone whose deletion failed, where it was if that is known. */
    public void addZone(Zone zone) {
        Integer position = removedZones.get(zone);
        insertZone(zone, position != null ? position : zones.size());
    }

    public void removeZone(int position) {
        Zone zone = zones.remove(position);
        removedZones.put(zone, position);
        notifyItemRemoved(position);
    }

    /** Puts a swiped card back in place (the swipe was refused). */
    public void restoreItem(int position) {
        notifyItemChanged(position);
    }

    /** The oldest removed zone is now deleted for good. */
    public void onZoneDeleted() {
        if (!removedZones.isEmpty()) {
            removedZones.remove(removedZones.keySet().iterator().next());
        }
    }

    /** Ends the thumbnail click subscriptions of the bound cards. */
    public void release() {
        disposables.clear();
        holderClicks.clear();
    }

    private void trackClicks(ZoneCardViewHolder holder, Disposable clicks) {
        Disposable previous = holderClicks.put(holder, clicks);
        if (previous != null) {
            disposables.remove(previous);
        }
        disposables.add(clicks);
    }

    public Observable<Zone> restoredZones() {
        return restoredZones;
    }

    public Observable<Zone> zoneEvents() {
        return zoneEvents;
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @Override
    public long getItemId(int position) {
        return zones.get(position).getId();
    }

    @NonNull
    @Override
    public ZoneCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_card, parent, false);
        return new ZoneCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneCardViewHolder holder, int position) {
        final Zone zone = zones.get(position);
        holder.labelView.setText(zone.getName());
        holder.gotoZoneButton.setOnClickListener(v -> zoneEvents.onNext(zone));

        List<Camera> shown = new ArrayList<>();
        int offlineCount = 0;
        for (Camera camera : model.getZoneCameras(zone.getId())) {
            if (camera.isOnline() || camera.isLocked()) {
                shown.add(camera);
            } else {
                offlineCount++;
            }
        }
        int items = shown.size() + (offlineCount > 0 ? 1 : 0);

        if (items <= PAGE_SIZE) {
            holder.zonePager.setVisibility(View.GONE);
            holder.dotsIndicator.setVisibility(View.GONE);
            holder.cameraThumbnails.setVisibility(View.VISIBLE);
            CameraThumbnailAdapter adapter = new CameraThumbnailAdapter(false, activity);
            adapter.setHasStableIds(true);
            if (holder.cameraThumbnails.getLayoutManager() == null) {
                holder.cameraThumbnails.setLayoutManager(
                        new GridLayoutManager(holder.itemView.getContext(), ThumbnailSizer.MAX_THUMBNAILS));
                holder.cameraThumbnails.addItemDecoration(new SpacingItemDecoration(ThumbnailSizer.SPACING, true));
            }
            holder.cameraThumbnails.setAdapter(adapter);
            adapter.setCameras(shown, offlineCount);
            holder.cameraThumbnails.setOnNoChildClickListener(() -> zoneEvents.onNext(zone));
            trackClicks(holder, adapter.getClicks().subscribe(id -> zoneEvents.onNext(zone)));
        } else {
            holder.cameraThumbnails.setVisibility(View.GONE);
            holder.zonePager.setVisibility(View.VISIBLE);
            holder.dotsIndicator.setVisibility(View.VISIBLE);
            CameraThumbnailsPagerAdapter pagerAdapter = new CameraThumbnailsPagerAdapter(activity, shown, offlineCount);
            holder.zonePager.setAdapter(pagerAdapter);
            holder.dotsIndicator.setViewPager(holder.zonePager);
            trackClicks(holder, pagerAdapter.observeSelections().subscribe(id -> zoneEvents.onNext(zone)));
        }
    }
}
