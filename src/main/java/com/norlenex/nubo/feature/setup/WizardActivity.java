/*
 * Hosts a step-by-step setup flow in one fragment container, swapping BaseWizardFragment screens
 * with slide transitions. It keeps the toolbar title and the back and cancel buttons in line with
 * whichever fragment is showing. Each replaceFragment call pushes a back-stack entry, and a
 * back-stack listener registered in onCreate refreshes the toolbar after every change and closes
 * the activity once the container is empty. Zone lookups go through the ZoneRepository fetched in
 * onCreate. Their subscriptions sit in a transient set that is cleared on every back press, while
 * a lifecycle set lasts until onDestroy. Subclasses supply the screen that cancel opens and
 * whether the current step is final.
 */
package com.norlenex.nubo.feature.setup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.transition.Slide;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import androidx.annotation.Nullable;

import app.databinding.WizardBinding;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

import logging.Logger2;

import com.norlenex.nubo.data.model.zone.Zone;

import screennav.Navigator;
import screennav.ScreenId;

import app.contract.ZoneRepository;

import camera.wizard.BaseWizardFragment;

import transitions.DefaultTransitionSet;

public abstract class WizardActivity extends BaseTrackedActionBarActivity {

    public static final String WIZARD_STEP_KEY = "WIZARD_STEP";

    /**
     * Set in onCreate; every toolbar and loading-image method reads it, so none of them may run
     * before onCreate.
     */
    public WizardBinding binding;

    /**
     * Screen id handed to Navigator by startNextScreen, which the cancel button also triggers.
     */
    public abstract int getTargetScreen();

    public ZoneRepository session;
    public final CompositeDisposable lifecycleDisposables = new CompositeDisposable();
    /**
     * Subscriptions tied to the current step; clearTransientDisposables disposes them on every
     * back press, so a pending zone query no longer delivers after the user leaves the step.
     */
    public final CompositeDisposable transientDisposables = new CompositeDisposable();

    /**
     * When true, back closes the whole activity instead of popping one fragment.
     */
    public abstract boolean isFinalStep();

    /**
     * Cancel opens getTargetScreen() through startNextScreen rather than popping the back stack.
     */
    private void onCancelClicked(final View view) {
        startNextScreen();
    }

    private void onBackClicked(final View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Done first, so no in-flight zone query completes after the step it served is gone.
        clearTransientDisposables();

        // With an empty back stack or on the final step the activity closes; otherwise the default
        // handling pops one fragment and the back-stack listener then updates the toolbar.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || isFinalStep()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_wizard);
        session = M2Application.getZoneRepository();

        binding.buttonGoBack.setOnClickListener(this::onBackClicked);
        binding.buttonCancel.setOnClickListener(this::onCancelClicked);

        // Registered once here; a second registration would add another listener and run each
        // toolbar update twice.
        observeBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every held subscription and leaves the set usable.
        lifecycleDisposables.clear();
        transientDisposables.clear();
    }

    public void addTransientDisposable(Disposable disposable) {
        transientDisposables.add(disposable);
    }

    public void addLifecycleDisposable(Disposable disposable) {
        lifecycleDisposables.add(disposable);
    }

    public void clearTransientDisposables() {
        transientDisposables.clear();
    }

    public void startNextScreen() {
        Navigator.INSTANCE.startScreen(getTargetScreen());
    }

    /**
     * Takes only the first zone list, or an empty list if none arrives, then opens the home of the
     * zone with that id.
     */
    public final void openZoneHome(long zoneId) {
        // first(emptyList) turns the ongoing zone stream into a Single, so the subscription ends
        // after one list; an error only goes to the log.
        addTransientDisposable(session
                .observeZoneList()
                .first(Collections.emptyList())
                .subscribe(zones -> selectMatchingZone(zones, zoneId),
                        throwable -> Logger2.error("WizardActivity", "observeZoneList()::Failure", throwable)));
    }

    /**
     * Opens the zone screen only for the zone with that id. If no zone matches, nothing happens.
     */
    private void selectMatchingZone(List<Zone> zones, long zoneId) throws Exception {
        // Linear scan that stops at the first match; for id 3 and ids [1, 3, 3], only the first
        // zone with id 3 is opened.
        for (Zone zoneEntry : zones) {
            long realZoneId = zoneEntry.getId();
            if (realZoneId == zoneId) {
                openZoneScreen(zoneId, zoneEntry.getName());
                break;
            }
        }
    }

    public final void openZoneScreen(long zoneId, String name) {
        Bundle args = new Bundle();
        args.putLong("ZONE_ID", zoneId);
        args.putString("ZONE_NAME", name);
        // Id and name travel in the bundle passed with ScreenId.HOME.
        Navigator.INSTANCE.startScreen(ScreenId.HOME, args);
    }

    /**
     * The zone a device goes into when the wizard was started without one: the first zone of the
     * list or, with none, the default zone that countZones makes.
     */
    public final void loadZoneToAddTo(Consumer<Long> addToZone, Consumer<Throwable> onError) {
        // take(1) limits this to the first list, and flatMapSingle turns it into one id: the first
        // zone's id, or whatever countZones emits when the list is empty. For example, zones with
        // ids [7, 9] give 7.
        addTransientDisposable(session.observeZoneList()
                .take(1)
                .flatMapSingle(zones -> zones.isEmpty() ? session.countZones() : Single.just(zones.get(0).getId()))
                .subscribe(addToZone, onError));
    }

    public void showLoading() {
        binding.imageLoading.setVisibility(View.VISIBLE);
        // The cast assumes the resource is an AnimationDrawable, and the animation is started only
        // after the image has been set.
        binding.imageLoading.setImageResource(R.drawable.loading_animation_white);
        ((AnimationDrawable) binding.imageLoading.getDrawable()).start();
    }

    public void hideLoading() {
        // INVISIBLE keeps the image's layout space, unlike GONE.
        binding.imageLoading.setVisibility(View.INVISIBLE);
        binding.imageLoading.setImageResource(R.drawable.loading_animation_white);

        // The cast is guarded; if the drawable is not an AnimationDrawable, the view stays hidden
        // and nothing is stopped.
        try {
            final AnimationDrawable animationDrawable = (AnimationDrawable) binding.imageLoading.getDrawable();

            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        } catch (ClassCastException e) {
            // ignore this
        }
    }

    /**
     * Casts whatever sits in the container; returns null when the container is empty, and a
     * fragment of another type throws ClassCastException.
     */
    public BaseWizardFragment getCurrentFragment() {
        return (BaseWizardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container_wizard_fragment);
    }

    /**
     * Passes a back request to the showing fragment and does nothing when the container is empty.
     */
    public void notifyCurrentFragmentBack() {
        final Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_wizard_fragment);

        if (currentFragment != null) {
            ((BaseWizardFragment) currentFragment).onBackRequested();
        }
    }

    public final void observeBackStack() {
        getSupportFragmentManager()
                .addOnBackStackChangedListener(this::updateToolbarForCurrent);
    }

    /**
     * Runs after every back-stack change; when popping leaves the container empty, the activity
     * finishes instead of showing an empty wizard.
     */
    private void updateToolbarForCurrent() {
        final BaseWizardFragment frag = (BaseWizardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container_wizard_fragment);

        if (frag != null) {
            updateToolbarFor(frag);
        } else {
            finish();
        }
    }

    private void applyToolbarOnUi(BaseWizardFragment f) {
        updateToolbarFor(f);
    }

    public final void setToolbarState(String title, boolean backEnabled, boolean cancelEnabled) {
        binding.textTitle.setText(title);
        // A hidden back button stays INVISIBLE and keeps its space, while a hidden cancel button
        // is GONE and frees it.
        binding.buttonGoBack.setVisibility(backEnabled ? View.VISIBLE : View.INVISIBLE);
        binding.buttonCancel.setVisibility(cancelEnabled ? View.VISIBLE : View.GONE);
    }

    public final void updateToolbarFor(BaseWizardFragment f) {
        final String rawTitle = f.getTitle();
        // A nonzero title resource wins over getTitle(); for example, resource 0 with getTitle()
        // returning "Scan" shows "Scan".
        setToolbarState(f.getTitleResId() != 0 ? getString(f.getTitleResId()) : rawTitle,
                        f.isBackEnabled(), f.isCancelEnabled());
    }

    public void replaceFragment(final BaseWizardFragment fragment) {
        // Posted to the UI thread ahead of the transaction; the back-stack listener updates the
        // toolbar again once the commit runs.
        runOnUiThread(() ->
                applyToolbarOnUi(fragment));

        //set the transitions on the replaced fragment.
        final Fragment oldFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_wizard_fragment);

        // Transitions are set only when a fragment is being replaced, so the first fragment
        // appears without slides.
        if (oldFragment != null) {
            // The old fragment slides out toward the start edge and the new one enters from the
            // end edge; with overlaps off, the enter waits for the exit to finish.
            final Slide out = new Slide(Gravity.START);

            oldFragment.setExitTransition(out);
            oldFragment.setAllowReturnTransitionOverlap(false);
            oldFragment.setAllowEnterTransitionOverlap(false);

            //set the transitions on the replacement fragment. Basically we're orchestrating the animation
            //state of the two fragments. Coordinating their transition animations.
            final Slide in = new Slide(Gravity.END);

            fragment.setSharedElementReturnTransition(new DefaultTransitionSet());
            fragment.setSharedElementEnterTransition(new DefaultTransitionSet());
            fragment.setEnterTransition(in);
            fragment.setAllowEnterTransitionOverlap(false);
            fragment.setAllowReturnTransitionOverlap(false);
        }

        // replace sets the tag to the simple class name at once, so getTag() already returns it
        // and the back-stack entry carries that name; each call adds one entry, so back undoes one
        // step.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_wizard_fragment, fragment,
                         fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getTag())
                .commit();
    }
}
