/*
 * Runs a home screen for one zone, with three tabs in a ViewPager: dashboard, activity feed and
 * zone settings. onCreate reads the zone, camera and stream extras from the launching intent,
 * passes them to the tab fragments as arguments, and then builds the controller and the feed
 * filter button; setupViewPager must run before any code that touches viewPager or tabLayout. Each
 * onResume re-attaches the tab listener, acts on pending intent extras and then strips them, flags
 * the settings tab when a camera in the zone can take a firmware upgrade, and reapplies the stored
 * feed filters. The feed filter opens as a fragment overlay; its emitted selections go to the feed
 * fragment, and back is ignored while it is open. The static factories build the intents and
 * bundles whose keys this screen reads.
 */
package com.norlenex.nubo.feature.home.view;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.timing.TimestampStore;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.google.android.material.tabs.TabLayout;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedFragmentActivity;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.feed.ActivityFeedFragment;
import app.camera2.Camera;
import app.contract.LocationPermissionGate;
import app.contract.TextRepository;
import dashboard.DashboardFragment;
import app.zone.ZoneSettingsFragment;

import logging.Logger2;

import fragmentpager.FragmentArrayPagerAdapter;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import crash.CrashReporter;

import permission.ContextPermissionChecker;

import feedfilter.ActivityFeedFilterFragment;

import controller.HomeController;
import controller.HomeControllerImpl;

import screennav.Navigator;

public class HomeActivity extends BaseTrackedFragmentActivity
    implements TimestampStore {

  public static final String TAG = "HomeActivity";

  /**
   * Tab positions; they match the order of the fragments and tabIcons arrays.
   */
  public static final int TAB_HOME = 0;
  public static final int TAB_FEED = 1;
  public static final int TAB_SETTINGS = 2;

  /**
   * These strings serve as keys for intent extras and bundle entries.
   */
  public static final String EXTRA_NOTIFICATION_EVENT = "Notification go to event";
  public static final String EXTRA_NOTIFICATION_PLAY_EVENT = "Notification should play event";
  public static final String EXTRA_ACTIVE_TAB = "ACTIVE_TAB";
  public static final String EXTRA_START_STREAM = "START_STREAM";

  /**
   * This screen's own tab fragments; a fragment can be held by one fragment manager only.
   */
  public final Fragment[] fragments = {
      new DashboardFragment(),
      new ActivityFeedFragment(),
      new ZoneSettingsFragment()};
  /**
   * Indexed by tab position; setupViewPager gives tab i the icon at index i.
   */
  public static final int[] tabIcons = {
      R.drawable.tab_home_selector,
      R.drawable.tab_feed_selector,
      R.drawable.tab_settings_selector};
  /**
   * Used as the ViewPager offscreen page limit. With three pages and a limit of 2, every page lies
   * within two of any current page, so all three fragments stay alive.
   */
  public static final int TAB_COUNT = 2;

  /**
   * Static copy of the zone shown by the live screen. onCreate sets it from ZONE_ID and onDestroy
   * resets it to -1, which is also the value used when the intent carries no zone.
   */
  public static long activeZoneId = -1;

  /**
   * Read from ZONE_ID, defaulting to -1. It is passed to the fragments, the controller, the filter
   * repository and the upgrade check.
   */
  public long zoneId;
  public long cameraId;
  public boolean startStream;

  public ViewPager viewPager;
  public TextView zoneBackView;
  public ImageView feedFilterButton;
  public TabLayout tabLayout;
  public HomeController homeController;
  /**
   * Kept so that opening the filter again disposes the subscription to the previous filter
   * fragment first.
   */
  public Disposable feedFilterSubscription;
  public TextRepository appComponent;
  /**
   * Collects the upgrade-check subscriptions added on each resume and tab selection. onStop clears
   * them, which disposes them but leaves the container usable for the next start.
   */
  public final CompositeDisposable subscriptions = new CompositeDisposable();

  @Nullable
  public ActivityFeedFragment getFeedFragment() {
    FragmentArrayPagerAdapter adapter = (FragmentArrayPagerAdapter) viewPager.getAdapter();
    // Returns null before setupViewPager has installed an adapter.
    if (adapter == null) return null;
    // A recreated screen shows the feed fragment that its fragment manager restored, not the
    // adapter's new one.
    for (Fragment restored : getSupportFragmentManager().getFragments()) {
      if (restored instanceof ActivityFeedFragment) return (ActivityFeedFragment) restored;
    }
    // Reached only when the fragment manager holds no feed fragment, for example before the pager
    // has attached its pages.
    Fragment fragment = adapter.getItem(TAB_FEED);
    return fragment instanceof ActivityFeedFragment ? (ActivityFeedFragment) fragment : null;
  }

  @NonNull
  public TabLayout.OnTabSelectedListener createTabSelectedListener() {
    // On every tab selection this re-runs the upgrade check and shows or hides the filter button
    // for the new tab.
    return new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
          // Selecting the feed tab clears any activated marker on its custom view.
          if (tab.getPosition() == TAB_FEED && tab.getCustomView() != null) tab.getCustomView().setActivated(false);
          subscribeCameraUpdates();
          updateFeedFilterVisibility(tab);
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override public void onTabReselected(TabLayout.Tab tab) {
        }
      };
  }

  /**
   * One shared instance, so that onPause removes exactly the listener that onResume added.
   */
  public TabLayout.OnTabSelectedListener tabL = createTabSelectedListener();

  public void openZonesDashboard() {
    startActivity(ZonesDashboardActivity.createIntent(this));
    overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
  }

  public void setupFeedFilter() {
    feedFilterButton = (ImageView) findViewById(R.id.ic_feed_filter);
    // The click listener is set again on every call, which replaces the previous one.
    feedFilterButton.setOnClickListener(v -> onFeedFilterClick(v));
    // Index 0 of the repository holds the camera set and index 1 the event-type set, matching
    // filterFeed's parameter order. This runs in onCreate and again on each resume.
    filterFeed(appComponent.getTextSet(zoneId, 0),
        appComponent.getTextSet(zoneId, 1));
  }

  public void setupZoneBackView(String zomeName) {
    zoneBackView = (TextView) findViewById(R.id.zone_back_view);
    zoneBackView.setOnClickListener(v -> onZoneBackClick(v));
    // setLabel keeps the layout's own text when ZONE_NAME is missing or empty.
    setLabel(zomeName);
  }

  public boolean isFirstTabActive() {
    return viewPager.getCurrentItem() == TAB_HOME;
  }

  public boolean isFeedTabActive() {
    // Unlike isFirstTabActive, this check is safe to call before the pager exists.
    return viewPager != null && viewPager.getCurrentItem() == TAB_FEED;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);

    appComponent = M2Application.getAppComponent().getTextRepository();
    // Sets both the instance field and the static active zone.
    activeZoneId = zoneId = getIntent().getLongExtra("ZONE_ID", -1L);
    cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
    startStream = getIntent().getBooleanExtra(EXTRA_START_STREAM, false);
    setupZoneBackView(getIntent().getStringExtra("ZONE_NAME"));
    // When a notification asks to play an event, the fragments get no CAMERA_ID or START_STREAM
    // arguments.
    setupViewPager(getIntent().getBooleanExtra(EXTRA_NOTIFICATION_PLAY_EVENT, false));

    // Built after the pager so that onResume can pass this activity to it.
    homeController = new HomeControllerImpl(M2Application.getCameraManager(), M2Application.getStatusRepository(),
        M2Application.getZoneRepository(), zoneId);
    setupFeedFilter();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    activeZoneId = -1;
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so that processIntent, in the onResume that follows, reads the
    // new extras.
    setIntent(intent);

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      ActivityFeedFragment activityFeedFragment = getFeedFragment();
      if (activityFeedFragment != null) {
        // String.valueOf turns a missing query into the text "null".
        activityFeedFragment.setSearchQuery(String.valueOf(query));
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    homeController.pause();
    // Detaching the listener keeps tab changes made while paused from running the upgrade check.
    tabLayout.removeOnTabSelectedListener(tabL);
  }

  @Override public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    homeController.resume(this);
    if (tabLayout != null) {
      // The listener is attached before processIntent, so a tab switch that processIntent causes
      // through setCurrentItem reaches it through the pager-linked TabLayout.
      tabLayout.addOnTabSelectedListener(tabL);
    }

    processIntent();

    subscribeCameraUpdates();

    setupFeedFilter();

    // Geofencing needs the location; it is asked for on each resume until granted.
    if (!new ContextPermissionChecker().hasLocationPermission()) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
          LocationPermissionGate.REQUEST_CODE);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // An exception from the framework's state saving is reported to the crash reporter, together
    // with a recorded timestamp, instead of being thrown.
    try {
      super.onSaveInstanceState(outState);
    } catch (Exception e) {
      Navigator.recordTimestamp("ActivityHome", System.currentTimeMillis());
      CrashReporter.getInstance().recordException(e);
    }
  }

  @Override public void onStop() {
    super.onStop();
    subscriptions.clear();
  }

  /**
   * Only the first matching extra is acted on, in the order camera id, notification event, active
   * tab. For example, an intent from createEventIntent carries both an event and an active tab, so
   * the event is opened and the tab extra is ignored.
   */
  public void processIntent() {
    Intent intent = getIntent();
    Logger2.debug(TAG, "processIntent: " + intent);
    if (intent == null) return;

    if (intent.hasExtra("camera id")) {
      Logger2.debug(TAG, "processIntent: camera id");
      viewPager.setCurrentItem(TAB_HOME);
    } else
    if (intent.hasExtra(EXTRA_NOTIFICATION_EVENT)) {
      Logger2.debug(TAG, "processIntent: event");
      openEventFromNotification();
    } else
    if (intent.hasExtra(EXTRA_ACTIVE_TAB)) {
      Logger2.debug(TAG, "processIntent: tab " + intent.getIntExtra(EXTRA_ACTIVE_TAB, TAB_HOME));
      viewPager.setCurrentItem(intent.getIntExtra(EXTRA_ACTIVE_TAB, TAB_HOME));
    }

    // Clear the handled extras so the same intent is not handled again on the next resume
    intent.removeExtra("camera id");
    intent.removeExtra(EXTRA_NOTIFICATION_EVENT);
    intent.removeExtra(EXTRA_ACTIVE_TAB);
  }

  public void subscribeCameraUpdates() {
    // No scheduler is given, so the callable runs on the calling thread during subscribe. An empty
    // list clears the settings tab's marker and a non-empty list sets it.
    subscriptions.add(Single.fromCallable(() -> getUpgradableCameras(zoneId))
        .subscribe(cameras -> onUpgradableCamerasLoaded(cameras),
            e -> logUpgradableCamerasError(e)));
  }

  /** The zone's cameras that are offered a firmware upgrade. */
  public static List<Camera> getUpgradableCameras(long zoneId) {
    List<Camera> upgradable = new ArrayList<>();
    // A zone with no cameras yields an empty list.
    for (Camera camera : M2Application.getCameraManager().getCamerasInZone(zoneId)) {
      if (M2Application.getFirmwareManager().isFirmwareUpdateAvailable(camera)) upgradable.add(camera);
    }
    return upgradable;
  }

  public void setFeedFilterActivated(boolean active) {
    feedFilterButton.setActivated(active);
  }

  public void setTabActivated(int tabIndex, boolean active) {
    // Does nothing when the tab or its custom view is missing.
    TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
    if (tab != null && tab.getCustomView() != null) {
      tab.getCustomView().setActivated(active);
    }
  }

  public void setTabIcon(int position, @DrawableRes int drawableId) {
    TabLayout.Tab tab = tabLayout.getTabAt(position);
    if (tab != null) {
      // The item_image layout is cast to ImageView, so its root must be an ImageView.
      tab.setCustomView(R.layout.item_image);
      if (tab.getCustomView() != null) {
        ((ImageView)tab.getCustomView()).setImageResource(drawableId);
      }
    }
  }

  public void setupViewPager(boolean ignoreCameraId) {
    final int[] tabIcons = HomeActivity.tabIcons;

    // One Bundle is shared by all three fragments. With ignoreCameraId true, only ZONE_ID goes in.
    Bundle args = new Bundle();
    args.putLong("ZONE_ID", zoneId);
    if (!ignoreCameraId) {
      args.putLong("CAMERA_ID", cameraId);
      args.putBoolean(EXTRA_START_STREAM, startStream);
    }

    for (Fragment fragment : fragments) {
      // A fragment with no arguments takes the bundle itself. A fragment that already has
      // arguments gets these keys merged in with putAll, which overwrites keys it shares and keeps
      // the rest.
      if (fragment.getArguments() == null) {
        Logger2.debug(TAG, "Setting arguments for " + fragment);
        fragment.setArguments(args);
      } else {
        Logger2.verbose(TAG, "Resetting arguments for " + fragment);
        fragment.getArguments().putAll(args);
      }
    }
    FragmentArrayPagerAdapter viewPagerAdapter =
        new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.setAdapter(viewPagerAdapter);
    viewPager.setOffscreenPageLimit(TAB_COUNT);

    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    // Tabs are created from the adapter's pages, and the loop below then gives each one an image
    // custom view.
    tabLayout.setupWithViewPager(viewPager, false);
    for (int i = 0; i < tabIcons.length; i++) {
      setTabIcon(i, tabIcons[i]);
    }
  }

  private void onZoneBackClick(View v) {
    openZonesDashboard();
  }

  @Override public void setLabel(String zomeName) {
    // An empty or null name leaves the current text in place.
    if (!TextUtils.isEmpty(zomeName)) zoneBackView.setText(zomeName);
  }

  private void onFeedFilterClick(View v) {
    openFeedFilter();
  }

  public static void logFilterError(Throwable e) throws Exception {
    Logger2.error(TAG, "Selected filters flowable failed", e);
  }

  public void applyFilters(SparseArray<Set<String>> filters) {
    // SparseArray index 0 holds cameras and index 1 holds event types, as in setupFeedFilter.
    filterFeed(filters.get(0), filters.get(1));
  }

  public void showFragment(final Fragment fragment) {
    // Removes the given fragment with the slide-down animation and clears feedFilterOpen, so back
    // presses are handled again.
    getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
        .remove(fragment)
        .commit();
    feedFilterOpen = false;
  }

  private void onFeedFilterComplete(ActivityFeedFilterFragment filterFragment) throws Exception {
    // Removes the filter fragment, then pops the back stack entry that openFeedFilter added.
    showFragment(filterFragment);
    getSupportFragmentManager().popBackStack();
  }

  public void filterFeed(Set<String> cameras, Set<String> eventTypes) {
    // The button shows as activated when either set is non-empty. For example, one camera and no
    // event types gives true. Without a feed fragment, only the button changes.
    setFeedFilterActivated(!cameras.isEmpty() || !eventTypes.isEmpty());
    ActivityFeedFragment activityFeedFragment = getFeedFragment();
    if (activityFeedFragment != null) {
      activityFeedFragment.setFilters(cameras, eventTypes);
    }
  }

  private void onUpgradableCamerasLoaded(List<?> cameras) throws Exception {
    setTabActivated(TAB_SETTINGS, cameras.size() > 0);
  }

  public static void logUpgradableCamerasError(Throwable throwable) throws Exception {
    Logger2.warn(TAG, "getUpgradableCameras()::Failed: " + throwable.getMessage());
  }

  /**
   * Set to true by openFeedFilter and to false by showFragment. onBackPressed returns early while
   * it is true.
   */
  public boolean feedFilterOpen = false;

  @Override
  public long getLastUpdated() {
    // Answers this TimestampStore method with the zone id.
    return zoneId;
  }

  @Override
  public void setLastUpdated(long cameraId) {
    // runOnUiThread moves the call onto the UI thread, or runs it at once if the caller is already
    // there, because the caller's thread is not fixed.
    runOnUiThread(() -> openCameraSetup(cameraId));
  }

  @Override
  public void setCount(long cameraId) {
    runOnUiThread(() -> openCameraConfig(cameraId));
  }

  @Override
  public void onBackPressed() {
    if (feedFilterOpen) return;
    // From a tab other than home, back returns to home. From home, the default back handling runs
    // and the zones dashboard opens with a slide from the left.
    if (!isFirstTabActive()) {
      viewPager.setCurrentItem(TAB_HOME);
    } else {
      super.onBackPressed();
      openZonesDashboard();
    }
  }

  private void openCameraSetup(long cameraId) {
    startActivity(
        SetupActivity.createIntentForCamera(this, 8, cameraId));
  }

  private void openCameraConfig(long cameraId) {
    startActivity(
        SetupActivity.createIntentForCamera(this, 7, cameraId));
  }

  public void openEventInFeed(final CameraEvent event) {
    viewPager.setCurrentItem(TAB_FEED);
    // The feed fragment is looked up and asked to open the event in a posted runnable, so this
    // happens after the page switch has been handled.
    viewPager.post(() -> {
      ActivityFeedFragment feed = getFeedFragment();
      if (feed != null) {
        feed.openEvent(event);
      }
    });
  }

  public void openTimeline(final CameraEvent event) {
    startActivity(
        TimelineActivity.createEventIntent(this, event.getCameraId(), event.getTimestamp()));
    overridePendingTransition(R.anim.in_from_bottom, R.anim.do_nothing);
  }

  public void openFeedFilter() {
    // The new subscription is made before the fragment transaction. Emissions apply the filters,
    // errors are logged, and completion closes the overlay.
    if (feedFilterSubscription != null) feedFilterSubscription.dispose();
    ActivityFeedFilterFragment filterFragment = ActivityFeedFilterFragment.newInstance(zoneId);
    feedFilterSubscription = filterFragment.filterUpdates()
        .subscribe(f -> applyFilters(f), e -> logFilterError(e),
            () -> onFeedFilterComplete(filterFragment));

    getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
        .replace(R.id.container_feed_filter, filterFragment)
        .addToBackStack(null)
        .commit();
    feedFilterOpen = true;
  }

  public void openEventFromNotification() {
    Log.d(TAG, "tryToOpenEventFromNotification()");
    Intent intent = getIntent();
    // Gives up quietly when there are no extras or no parcelable event.
    if (intent == null || intent.getExtras() == null) {
      Logger2.verbose(TAG, "tryToOpenEventFromNotification(): Intent is invalid");
      return;
    }
    CameraEvent event = intent.getExtras().getParcelable(EXTRA_NOTIFICATION_EVENT);
    if (event == null) {
      Logger2.verbose(TAG, "tryToOpenEventFromNotification(): event is null");
      return;
    }
    // When play is requested, CAMERA_ID is removed from the intent, that event's camera is
    // refreshed, and the timeline opens. Otherwise the feed tab opens at the event.
    if (intent.getBooleanExtra(EXTRA_NOTIFICATION_PLAY_EVENT, false)) {
      intent.removeExtra("CAMERA_ID");
      M2Application.getCameraManager().refreshCameras(Collections.singletonList(event.getCameraId()));
      openTimeline(event);
    } else {
      openEventInFeed(event);
    }
  }

  public void updateFeedFilterVisibility(TabLayout.Tab tab) {
    // INVISIBLE keeps the button's layout space, so the toolbar does not shift when tabs change.
    feedFilterButton.setVisibility(tab.getPosition() == TAB_FEED ? View.VISIBLE : View.INVISIBLE);
  }








  /**
   * Also carries EXTRA_ACTIVE_TAB, but processIntent gives the event extra priority over it.
   */
  public static Intent createEventIntent(Context context, int activeTab, CameraEvent event, boolean playEvent) {
    Intent intent = createIntent(context, activeTab);
    intent.putExtra(EXTRA_NOTIFICATION_EVENT, event);
    intent.putExtra(EXTRA_NOTIFICATION_PLAY_EVENT, playEvent);
    return intent;
  }

  public static Intent createEventIntent(
      Context context, int activeTab, CameraEvent event, boolean playEvent, long zoneId, String zoneName) {
    Intent intent = createEventIntent(context, activeTab, event, playEvent);
    intent.putExtra("ZONE_ID", zoneId);
    intent.putExtra("ZONE_NAME", zoneName);
    return intent;
  }

  public static Bundle createEventBundle(
      int activeTab, CameraEvent event, boolean playEvent, long zoneId, String zoneName) {
    // The camera id is taken from the event itself.
    Bundle bundle =
        createBundle(activeTab, event.getCameraId());
    bundle.putParcelable(EXTRA_NOTIFICATION_EVENT, event);
    bundle.putBoolean(EXTRA_NOTIFICATION_PLAY_EVENT, playEvent);
    bundle.putLong("ZONE_ID", zoneId);
    bundle.putString("ZONE_NAME", zoneName);
    return bundle;
  }

  /**
   * Copies the given extras into an intent that starts this screen.
   */
  public static Intent createIntentFromExtras(Context context, Bundle extras) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtras(extras);
    return intent;
  }








  /**
   * The base for the other intent factories; every intent they build carries EXTRA_ACTIVE_TAB.
   */
  public static Intent createIntent(Context context, int activeTab) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtra(EXTRA_ACTIVE_TAB, activeTab);
    return intent;
  }

  public static Intent createIntentWithZone(
      Context context, int activeTab, long zoneId, String zoneName) {
    Intent intent = createIntent(context, activeTab);
    intent.putExtra("ZONE_ID", zoneId);
    intent.putExtra("ZONE_NAME", zoneName);
    return intent;
  }

  public static Intent createIntentWithCamera(
      Context context, int activeTab, long zoneId, String zoneName, long cameraId, boolean startStream) {
    Intent intent = createIntentWithZone(context, activeTab, zoneId, zoneName);
    intent.putExtra("CAMERA_ID", cameraId);
    intent.putExtra(EXTRA_START_STREAM, startStream);
    return intent;
  }

  /**
   * The base for the bundle factories: an active tab and a CAMERA_ID.
   */
  public static Bundle createBundle(int activeTab, long cameraId) {
    Bundle bundle = new Bundle();
    bundle.putInt(EXTRA_ACTIVE_TAB, activeTab);
    bundle.putLong("CAMERA_ID", cameraId);
    return bundle;
  }

  public static Bundle createBundleWithZone(int activeTab, long cameraId, long zoneId, String zoneName) {
    Bundle bundle = createBundle(activeTab, cameraId);
    bundle.putLong("ZONE_ID", zoneId);
    bundle.putString("ZONE_NAME", zoneName);
    return bundle;
  }

  /**
   * Returns -1 when no home screen has a zone set, or after the last one was destroyed.
   */
  public static long getActiveZoneId() {
    return activeZoneId;
  }
}
