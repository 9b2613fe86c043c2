/*
 * Pages a list of cameras into grids of up to eight slots, with the offline tile taking the first
 * slot of page 0 when there are offline cameras. Each page is an inflated layout whose
 * RecyclerView gets a 4-column grid, spacing and a CameraThumbnailAdapter. Clicks from every page
 * and clicks on empty grid space flow into one selections subject. Each page's click subscription
 * is tracked per RecyclerView and dropped when the page is destroyed or the selections subscriber
 * disposes.
 */
package app.zones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.zones.fragment.recycler.CameraThumbnailsRecyclerView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera2.Camera;

import logging.Logger2;

import androidx.viewpager.widget.PagerAdapter;

public class CameraThumbnailsPagerAdapter extends PagerAdapter {
    public static final String TAG = "CameraThumbnailsPagerAd";

    public final List<Camera> cameras;
    public final LayoutInflater inflater;
    public final int offlineCount;
    /**
     * Slots the offline tile uses: 1 when offlineCount is positive, else 0.
     */
    public final int offlineOffset;
    public final int totalItems;
    public final int pageCount;

    public final PublishSubject<Long> selections = PublishSubject.create();
    public PeekViewActivity activity;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps each page's RecyclerView to its current click subscription so that a rebind or
     * destroyItem can find and drop it.
     */
    private final Map<RecyclerView, Disposable> pageClicks = new HashMap<>();

    public CameraThumbnailsPagerAdapter(@NonNull PeekViewActivity activity, @NonNull List<Camera> cameras,
                                        int offlineCount) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.cameras = cameras;
        this.offlineCount = offlineCount;
        this.offlineOffset = offlineCount > 0 ? 1 : 0;
        this.totalItems = cameras.size() + offlineOffset;

        // Eight items a page, and at least one page: 0 to 8 items give 1 page, 9 give 2.
        int pageCount = Math.max(1, (totalItems + 7) / 8);
        this.pageCount = pageCount;
    }

    private void onEmptyAreaClicked() {
        selections.onNext(CameraThumbnailAdapter.EMPTY_ID);
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so a new one is needed
     * before pages can be bound again.
     */
    private void resetDisposables() throws Exception {
        disposables.dispose();
        disposables = new CompositeDisposable();
    }

    public Observable<Long> observeSelections() {
        // Disposing the returned stream runs resetDisposables, which cuts every page's click
        // subscription.
        return this.selections.doOnDispose(this::resetDisposables);
    }

    public final void bindAdapter(RecyclerView targetView, List<Camera> page, int pagePosition) {
        final CameraThumbnailAdapter adapter;

        if (targetView.getAdapter() != null) {
            adapter = (CameraThumbnailAdapter) targetView.getAdapter();
        } else {
            adapter = createAdapter();
            targetView.setAdapter(adapter);
        }

        // Only page 0 receives offlineCount, so the offline tile appears once across all pages.
        adapter.setCameras(page, pagePosition == 0 ? offlineCount : 0);
        // Each call adds a subscription and replaces the one of a rebound RecyclerView. They are
        // released in destroyItem or resetDisposables.
        Disposable clicks = adapter.getClicks().subscribe(selections::onNext);
        disposables.add(clicks);
        Disposable previous = pageClicks.put(targetView, clicks);
        if (previous != null) {
            // remove also disposes the replaced subscription, so a rebound RecyclerView does not
            // emit each click twice.
            disposables.remove(previous);
        }
    }

    public final void addDecoration(RecyclerView targetView) {
        // The count check keeps a rebound RecyclerView from stacking spacing decorations.
        if (targetView.getItemDecorationCount() == 0) {
            targetView.addItemDecoration(new SpacingItemDecoration(ThumbnailSizer.SPACING, true));
        }
    }

    public final void configureLayout(RecyclerView targetView) {
        // An existing layout manager must be a GridLayoutManager. MAX_THUMBNAILS is 8 / 2 = 4
        // columns, so a full page of 8 is two rows.
        GridLayoutManager layoutManager = (GridLayoutManager) targetView.getLayoutManager();

        if (layoutManager == null) {
            targetView.setLayoutManager(createGridLayout(ThumbnailSizer.MAX_THUMBNAILS));
        } else {
            layoutManager.setSpanCount(ThumbnailSizer.MAX_THUMBNAILS);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The recycler is found in the page to drop its click subscription before the view is
        // removed; any failure is logged, not thrown.
        try {
            View recycler = ((View) object).findViewById(R.id.recycler_camera_thumbnails);
            Disposable clicks = pageClicks.remove(recycler);
            if (clicks != null) {
                disposables.remove(clicks);
            }
            container.removeView((View)object);
        } catch (Exception e) {
            Logger2.log(TAG, "destroyItem()::Failed to destroy item and clear it's resources", e);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflate xml and find and init UI
        View page = this.inflater.inflate(R.layout.page_camera_thumbnails, container, false);
        int count;
        List<Camera> items;

        if (position == 0) {
            // Example with the tile and 10 cameras: 11 items make 2 pages, and page 0 takes
            // cameras 0 to 6. Page 1 then starts at 8 - 1 = 7 and ends at min(15, 10) = 10, taking
            // cameras 7 to 9.
            count = totalItems > 8 ? 8 - offlineOffset : cameras.size();
            // subList is a view backed by the shared list, so it is copied before being handed to
            // the page adapter.
            items = new ArrayList<>(cameras.subList(0, count));
        } else {
            int start = position * 8 - offlineOffset;

            // Here count is an end index, not a length: a full page of 8, or the cameras left.
            count = Math.min(start + 8, cameras.size());
            items = new ArrayList<>(cameras.subList(start, count));
        }

        // The page is bound before it is added and is itself the returned key, which
        // isViewFromObject compares by identity.
        bindPage(page, items, position);

        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public final void bindPage(View pageContainerView, List<Camera> page, int pagePosition) {
        CameraThumbnailsRecyclerView targetView =
                pageContainerView.findViewById(R.id.recycler_camera_thumbnails);

        configureLayout(targetView);
        addDecoration(targetView);
        bindAdapter(targetView, page, pagePosition);
        // Clicks the recycler reports outside any child are emitted as EMPTY_ID.
        targetView.setOnNoChildClickListener(this::onEmptyAreaClicked);
    }

    @NonNull
    public final CameraThumbnailAdapter createAdapter() {
        // Every page adapter asks for small thumbnails, so isCompact is always true here. Stable
        // ids rely on getItemId.
        CameraThumbnailAdapter adapter = new CameraThumbnailAdapter(true, activity);
        adapter.setHasStableIds(true);
        return adapter;
    }

    @NonNull
    public final GridLayoutManager createGridLayout(int spanCount) {
        // Built on the application context rather than the activity.
        return new GridLayoutManager(M2Application.getInstance(), spanCount, GridLayoutManager.VERTICAL, false);
    }

}
