/*
 * Keeps every event given to setEvents in allEvents and derives shownEvents from it in refresh,
 * keeping those that pass both the filter and the search; a null filter or search lets everything
 * through. Each change of events, filter or search reruns refresh and redraws the whole list.
 * Positions used by getEvent, getItemId and the click callbacks index shownEvents. The show
 * methods only swap visibility between the list and the state text with its retry button, and
 * leave the data alone.
 */
package feedlist;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.squareup.picasso.Picasso;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.databinding.RowActivityFeedBinding;
import camera.event.download.EventDownloader;
import filters.EventFilter;
import filters.SearchFilter;
import listeners.ItemClickListener;

/**
 * The activity feed's list inside the feed's root layout: one row per event that passes the
 * filter and the search, or a message (no events, no internet, server down) in its place.
 */
public class EventFeedAdapterImpl extends RecyclerView.Adapter<EventFeedAdapterImpl.RowHolder>
        implements EventFeedAdapter {

    private final ItemClickListener listener;
    private final RecyclerView recyclerView;
    private final TextView stateText;
    private final View retryButton;
    /**
     * allEvents holds the full set in the order given; shownEvents is rebuilt from it only in
     * refresh, so its order matches.
     */
    private final List<CameraEvent> allEvents = new ArrayList<>();
    private final List<CameraEvent> shownEvents = new ArrayList<>();
    private EventFilter filter;
    private SearchFilter search;

    /**
     * Looks up the list, the state text and the retry container in root and attaches itself to the
     * list, so root must hold all three ids; the list stays empty until setEvents runs.
     */
    public EventFeedAdapterImpl(RelativeLayout root, ItemClickListener listener) {
        this.listener = listener;
        this.recyclerView = root.findViewById(R.id.recycler_activity_feed);
        this.stateText = root.findViewById(R.id.text_feed_state);
        this.retryButton = root.findViewById(R.id.layout_purple_button_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(this);
    }

    @Override
    public void setFilter(EventFilter filter) {
        this.filter = filter;
        refresh();
    }

    @Override
    public void setEvents(List<CameraEvent> events) {
        allEvents.clear();
        // Copies the elements into its own list, so later changes to the caller's list do not show
        // until setEvents runs again.
        allEvents.addAll(events);
        refresh();
    }

    @Override
    public CameraEvent getEvent(int position) {
        return shownEvents.get(position);
    }

    @Override
    public void removeEvent(long eventId) {
        // Removes only the first event with that id; an unknown id changes nothing but still
        // redraws the list.
        for (int i = 0; i < allEvents.size(); i++) {
            if (allEvents.get(i).getId() == eventId) {
                allEvents.remove(i);
                break;
            }
        }
        refresh();
    }

    @Override
    public void updateProgress(long eventId) {
        // Searches shownEvents, so an event hidden by the filter or search is skipped; only its
        // row is rebound, which rereads its download progress.
        for (int i = 0; i < shownEvents.size(); i++) {
            if (shownEvents.get(i).getId() == eventId) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void applySearch(SearchFilter search) {
        this.search = search;
        refresh();
    }

    @Override
    public void clearSearch() {
        this.search = null;
        refresh();
    }

    @Override
    public void showEvents() {
        recyclerView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        showMessage(R.string.NoEventsYet, false);
    }

    @Override
    public void showOffline() {
        showMessage(R.string.NoInternetConnection, true);
    }

    @Override
    public void showServerDown() {
        showMessage(R.string.ServerError, true);
    }

    private void showMessage(int message, boolean retry) {
        recyclerView.setVisibility(View.GONE);
        stateText.setText(message);
        stateText.setVisibility(View.VISIBLE);
        // The retry button shows only for the offline and server-down states, not for an empty
        // feed.
        retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        shownEvents.clear();
        for (CameraEvent event : allEvents) {
            // An event must pass both checks; for example, with a filter set and search null, only
            // the filter decides.
            if ((filter == null || filter.accept(event)) && (search == null || search.accept(event))) {
                shownEvents.add(event);
            }
        }
        // Redraws every row, since any number of rows may have come or gone.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownEvents.size();
    }

    @Override
    public long getItemId(int position) {
        return shownEvents.get(position).getId();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowActivityFeedBinding binding = RowActivityFeedBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new RowHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        CameraEvent event = shownEvents.get(position);
        RowActivityFeedBinding binding = holder.binding;
        binding.textEventName.setText(event.getEventType());
        binding.textCameraName.setText(event.cameraName);
        Picasso.with(binding.getRoot().getContext())
                .load(M2Application.getImageUrlProvider().getImageUrl(event.getId()))
                .into(binding.imageEventSnapshot);
        binding.textEventDesc.setText(event.cameraDetails);
        // the day, then the time: the list runs newest first, day by day
        binding.textEventTimestamp.setText(
                DateFormat.getMediumDateFormat(binding.getRoot().getContext()).format(event.getDate()) + " "
                + DateFormat.getTimeFormat(binding.getRoot().getContext()).format(event.getDate()));
        // The zone label follows the event's own date, so an event in summer shows the daylight
        // abbreviation even when viewed in winter. It always uses the device's zone.
        binding.textEventTimezone.setText(TimeZone.getDefault().getDisplayName(
                TimeZone.getDefault().inDaylightTime(event.getDate()), TimeZone.SHORT));
        binding.rowActivityFeedSdCardView.setVisibility(event.isRemoteOnly() ? View.VISIBLE : View.GONE);
        // downloaded earlier (a saved file) or just now; a running download fills the ring
        DownloadProgress progress = event.getDownloadProgress();
        // Either source counts as downloaded, and then the tick replaces the ring; otherwise the
        // ring shows the percent, 0 when no download has started.
        boolean downloaded = event.getFilePath() != null
                || (progress != null && progress.getStatus() == EventDownloader.DownloadStatus.Completed);
        binding.rowActivityFeedDownloadButtonCompleteView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        binding.rowActivityFeedDownloadCircleView.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        binding.rowActivityFeedDownloadCircleView.setProgress(progress != null ? progress.getPercent() : 0);
        // The position is read at click time, not bind time, so a row moved since binding reports
        // its current place in shownEvents.
        binding.getRoot().setOnClickListener(v -> listener.onItemClicked(holder.getBindingAdapterPosition()));
        binding.getRoot().setOnLongClickListener(v -> {
            listener.onItemLongClicked(holder.getBindingAdapterPosition());
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
    }

    /** One feed row. */
    static class RowHolder extends RecyclerView.ViewHolder {
        final RowActivityFeedBinding binding;

        RowHolder(RowActivityFeedBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
