/*
 * Drives the feed's filter panel against a launched app: each test signs in, attaches
 * ActivityFeedFragment and ActivityFeedFilterFragment for zone 301 to one host activity, then
 * clicks rows and buttons and checks what TextRepository holds for zone 301 and what the feed's
 * adapter lists. Saved sets are read by zone and slot, slot 0 holding camera ids and slot 1 event
 * type ids. After Apply the test itself passes the saved sets to feed.setFilters, taking the
 * host's part. Teardown clears the event store before stopping the app.
 */
package feedfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.camera.FeedFilterManagerImpl;
import app.contract.TextRepository;
import app.feed.ActivityFeedFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The feed's filter panel for zone 301: a camera picked is saved for the zone and narrows the feed. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFilterFragmentTest {

    /**
     * Set by signIn for each test and stopped in stop().
     */
    private LaunchedApp app;
    private FragmentActivity host;
    /**
     * feed and list are filled in by showTheFeedAndItsFilter; list is the feed's RecyclerView
     * whose adapter count the tests check.
     */
    private ActivityFeedFragment feed;
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        app = LaunchedApp.launch();
        // Waits until the user's rights config has loaded, so the fragments added later find it
        // set.
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        // setup() takes the activity through create to resume, so commitNow can attach fragments
        // to it at once.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Clears the event store reached through M2Application's static getter, then stops the
        // app.
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void aPickedCameraIsSavedForTheZoneAndNarrowsTheFeed() {
        ActivityFeedFilterFragment filter = showTheFeedAndItsFilter();
        // updates gathers every set the panel emits; applied turns true only when the stream
        // completes, which the Apply click must cause, and the one-element array lets the lambda
        // write it.
        List<SparseArray<Set<String>>> updates = new ArrayList<>();
        boolean[] applied = {false};
        Disposable subscription = filter.filterUpdates().subscribe(updates::add, e -> { }, () -> applied[0] = true);

        RecyclerView cameras = filter.binding.cameraList;
        // Waits for exactly two rows, the zone's cameras, before laying the list out.
        app.await("the zone's cameras", () -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() == 2);
        // A RecyclerView creates view holders only after measure and layout; an exact 1080 by 800
        // gives room for both rows, so position 0 has a holder.
        cameras.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cameras.layout(0, 0, 1080, 800);
        RecyclerView.ViewHolder frontDoor = cameras.findViewHolderForAdapterPosition(0);
        assertEquals("Front door", ((android.widget.TextView) frontDoor.itemView.findViewById(com.norlenex.nubo.R.id.text_filter_name)).getText().toString());
        // Clicking the row picks camera 101 in slot 0 of zone 301.
        frontDoor.itemView.performClick();

        TextRepository saved = M2Application.getRepositories().getTextRepository();
        assertEquals(Collections.singleton("101"), saved.getTextSet(301, 0));
        // The latest emitted update carries the same camera set under key 0 of the SparseArray as
        // the repository does.
        assertEquals(Collections.singleton("101"), updates.get(updates.size() - 1).get(0));

        // Apply ends the updates; the host hands the saved sets to the feed, as HomeActivity does
        filter.binding.applyButton.performClick();
        assertTrue(applied[0]);
        // The saved sets, not the emitted updates, are what narrow the feed: slot 0 for cameras,
        // slot 1 for event types.
        feed.setFilters(saved.getTextSet(301, 0), saved.getTextSet(301, 1));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Front door", feed.adapter.getEvent(1).cameraName);

        // Clear empties the zone's saved filters
        filter.binding.clearButton.performClick();
        // Clear leaves an empty set rather than null, since isEmpty is called on it directly.
        assertTrue(saved.getTextSet(301, 0).isEmpty());
        subscription.dispose();
    }

    @Test
    public void aPickedEventTypeIsSavedForTheZoneAndLeavesTheFeedEventsOfThatType() {
        ActivityFeedFilterFragment filter = showTheFeedAndItsFilter();

        // The zone's cameras detect video motion, sound, infrared and persons
        RecyclerView types = filter.binding.eventTypeList;
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 800);
        // The row is found by its label, so the test does not depend on the order of event types;
        // if no row reads Video motion, the click below throws.
        View videoMotion = null;
        for (int i = 0; i < types.getChildCount(); i++) {
            View row = types.getChildAt(i);
            if ("Video motion".equals(((android.widget.TextView) row.findViewById(com.norlenex.nubo.R.id.text_filter_name)).getText().toString())) {
                videoMotion = row;
            }
        }
        videoMotion.performClick();

        TextRepository saved = M2Application.getRepositories().getTextRepository();
        // Slot 1 holds event type ids, here FeedFilterManagerImpl's video motion id.
        assertEquals(Collections.singleton(FeedFilterManagerImpl.VIDEO_MOTION_FILTER_ID), saved.getTextSet(301, 1));
        filter.binding.applyButton.performClick();
        // The camera slot is passed too, so any camera filter left for zone 301 would narrow the
        // result further.
        feed.setFilters(saved.getTextSet(301, 0), saved.getTextSet(301, 1));
        // 5001 at the front door and 5004 in the garden are the motion events
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("motion", feed.adapter.getEvent(0).getEventType());
        assertEquals("motion", feed.adapter.getEvent(1).getEventType());
    }

    @Test
    public void aCameraMovedToAnotherZoneDropsOutOfTheZonesSavedCameraFilter() {
        TextRepository saved = M2Application.getRepositories().getTextRepository();
        // Seeds zone 301's camera filter with both cameras before any fragment exists.
        saved.setTextSet(301, 0, new HashSet<>(Arrays.asList("101", "102")));
        // Adds an Attic zone to the cloud's state and keeps its id for the move.
        long attic = app.cloud.state().addZone("Attic");
        boolean[] moved = {false};
        // Moves camera 102 to the Attic on an io thread; the result boolean is copied into moved
        // for the wait below.
        M2Application.getZoneRepository().assignZones(attic, Collections.singletonList(102L))
                .subscribeOn(Schedulers.io())
                .subscribe(done -> moved[0] = done, e -> { });

        app.await("the move", () -> moved[0]);
        // No filter panel is shown in this test, yet the saved set must shrink to exactly {101};
        // await polls until it does.
        app.await("the filter keeps the zone's cameras", () -> saved.getTextSet(301, 0).equals(Collections.singleton("101")));
    }

    /** Zone 301's feed with its filter panel beside it, as HomeActivity shows them, once the feed lists the zone's five events. */
    private ActivityFeedFilterFragment showTheFeedAndItsFilter() {
        // ZONE_ID 301 in the arguments picks the zone whose events the feed lists.
        feed = new ActivityFeedFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ZONE_ID", 301);
        feed.setArguments(arguments);
        ActivityFeedFilterFragment filter = ActivityFeedFilterFragment.newInstance(301);
        // commitNow attaches both fragments to the same container before returning, so
        // feed.rootView exists on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, feed).add(android.R.id.content, filter).commitNow();
        list = feed.rootView.findViewById(com.norlenex.nubo.R.id.recycler_activity_feed);
        // Waits on the unfiltered feed: five items for zone 301.
        app.await("the feed's events", () -> list.getAdapter().getItemCount() == 5);
        return filter;
    }
}
