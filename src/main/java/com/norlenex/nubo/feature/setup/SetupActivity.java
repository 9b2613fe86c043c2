/*
 * Runs a multi-step camera setup wizard on two ViewFlippers whose child indexes equal the screen
 * numbers. The top flipper holds the picture area and the bottom flipper the controls, and odd
 * children serve as an in-between step while moving between even screens. The inner FlowController
 * is handed to most screen controllers: its setSpeed jumps to a screen, prepare steps two ahead
 * and goBack pops the history stack, and each of these starts animateToScreen when not blocked. A
 * transition is a chain of animation listeners that swap the top child, resize the bottom flipper
 * to the new screen's height and show the target bottom child, and only then build the screen's
 * controller with createScreen. Wi-Fi broadcasts, event-bus internet events and SetupPresenter
 * callbacks feed the same jumps, and backAllowed blocks new moves until the running transition
 * ends.
 */
package com.norlenex.nubo.feature.setup;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.setup.wifi.WifiConnectionListener;

import setupscreens.CameraAddedController;
import setupscreens.CongratsScreen;
import setupscreens.ConnectionCheckController;
import app.controller.ui.ConnectionFailedScreen;
import setupscreens.ConnectionPromptController;
import app.controller.ui.ConnectionScreen;
import setupscreens.ConnectionStatusController;
import setupscreens.InternetCheckController;
import app.controller.ui.LoadingController;
import app.controller.ui.LoadingScreen;
import app.controller.ui.NoOpController;
import setupscreens.PlacementController;
import app.controller.ui.TryAgainController;
import app.controller.ui.UnencryptedNetworkController;
import app.controller.ui.WifiPasswordController;

import simscreens.CarrierChoiceController;
import app.sim.CarrierSuccessController;
import app.sim.CarrierSuccessNotesController;
import app.sim.LockedSimController;
import simscreens.NewSimController;
import app.sim.SelectCarrierController;
import simscreens.SimCarrierController;
import app.sim.SimErrorController;

import troubleshoot.BlinkingRedTroubleshooter;
import troubleshoot.CheckLedsController;
import troubleshoot.ConnectionLostController;
import troubleshoot.ConsultFaqButton;
import troubleshoot.PlacementTroubleshooter;
import troubleshoot.SolidRedTroubleshooter;

import intro.NuboIntroController;
import history.ScreenStack;
import history.ScreenStackImpl;
import banner.NoInternetBanner;
import callbacks.SetupCallbacks;
import wifi.SetupWifiManager;

import setup.SetupPresenter;
import setup.SetupPresenterImpl;

import app.animation.ViewHeightAnimation;
import app.connection.ConnectionInfo;
import app.connection.ConnectionInfoImpl;
import app.camera2.Camera;
import camera.Subscription;
import app.camera2.WifiConfigRequest;
import app.player.MediaPlayer;
import app.player.Pausable;
import app.player.PlayerListener;

import launch.WizardLauncher;
import listeners.SetupListener;
import auth.LoginListener;
import extras.CameraExtras;
import events.InternetConnectionEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.BusProvider;
import tasks.TaskRunner;
import logging.Logger;
import util.Navigator;
import viewutils.AnimatorListeners.AnimatorEndListener;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Implements SetupCallbacks so the presenter can report success, failure or the final step through
 * onSetupSucceeded, onConnectionFailed and onFinalStepRequested. Most public fields are shared
 * state that the inner listener classes and FlowController read and write.
 */
public class SetupActivity extends BaseTrackedActionBarActivity implements SetupCallbacks {
  /**
   * Intent extra read by handleComingFrom to pick the starting screen; when it is missing the mode
   * is 0.
   */
  public static final String EXTRA_COMING_FROM = "coming_from";
  public static final String TAG = "SetupActivity";
  /**
   * Screen numbers double as child indexes in both flippers, so each value must match a child
   * position in the setup layout; the wizard steps by two, e.g. prepare moves 22 to 24.
   */
  public static final int SCREEN_22 = 22;
  public static final int SCREEN_24 = 24;
  public static final int SCREEN_26 = 26;
  public static final int SCREEN_32 = 32;
  public static final int SCREEN_34 = 34;
  public static final int SCREEN_36 = 36;
  public static final int SCREEN_38 = 38;
  public static final int SCREEN_40 = 40;
  public static final int SCREEN_42 = 42;
  public static final int SCREEN_44 = 44;
  public static final int SCREEN_46 = 46;
  public static final int SCREEN_48 = 48;
  public static final int SCREEN_50 = 50;
  public static final int SCREEN_52 = 52;
  public static final int SCREEN_54 = 54;
  public static final int SCREEN_58 = 58;
  public static final int SCREEN_60 = 60;
  public static final int SCREEN_62 = 62;
  public static final int SCREEN_64 = 64;
  public static final int SCREEN_66 = 66;
  public static final int SCREEN_0 = 0;
  public static final int SCREEN_2 = 2;
  public static final int SCREEN_4 = 4;
  public static final int SCREEN_6 = 6;
  public static final int SCREEN_8 = 8;
  public static final int SCREEN_10 = 10;
  public static final int SCREEN_12 = 12;
  public static final int SCREEN_14 = 14;
  public static final int SCREEN_16 = 16;
  public static final int SCREEN_18 = 18;
  public static final int SCREEN_20 = 20;
  public static final int SCREEN_28 = 28;
  public static final int SCREEN_30 = 30;
  public static final int SCREEN_56 = 56;
  /**
   * Delay before the glow container fades in, and the fade length used in both directions, in
   * milliseconds.
   */
  public static final int GLOW_START_DELAY_MS = 300;
  public static final int GLOW_FADE_DURATION_MS = 100;
  /**
   * Used as the step size for prepare (screen n to n+2), and in updateTitle as the comingFrom
   * value of the reconnect flow.
   */
  public static final int SCREEN_2_ALIAS = 2;
  /**
   * How long onInternetConnectionChanged and onStart wait for the phone to rejoin the camera
   * network before onReconnectTimeout jumps to screen 40.
   */
  public static final int RECONNECT_TIMEOUT_MS = 30000;
  /**
   * Height of the scroll view, refreshed on the first layout passes in bindViews and used as the
   * total height that the two flippers share.
   */
  public int screenHeight;

  public Toolbar toolbar;
  public ScrollView scrollView;

  public ViewFlipper bottomFlipper;
  public ViewFlipper topFlipper;
  public RelativeLayout topBackground;
  public TextView titleView;
  /**
   * False while a transition's first phase runs and true once the resize animation ends; the
   * animation helpers check it to decide whether they act on the way out or on the way in.
   */
  public boolean animationDone = false;
  /**
   * True while pictureView is slid in; animateOutToSide and slideInTransition flip it, so each
   * runs at most once per change of state.
   */
  public boolean glowVisible = false;
  /**
   * Target bottom-flipper height computed by animateToScreen; ResizeAnimationListener gives the
   * rest of screenHeight to the top flipper.
   */
  public int contentHeight;
  /**
   * Screen the wizard is moving to, or is on once a transition has ended.
   */
  public int screenIndex = 0;
  /**
   * Flipper child currently shown. During a transition it is screenIndex plus or minus one, an odd
   * value, until ResizeAnimationListener sets it back to screenIndex. FlowController.getDuration
   * returns it.
   */
  public int displayedIndex = 0;
  /**
   * Cleared when a move starts and set again at the end of the top flipper's second slide-in, so
   * back presses and further jumps are ignored mid-transition.
   */
  public boolean backAllowed = true;
  public ImageView pictureView;
  /**
   * Counts global layout passes so that the sizing listener in bindViews removes itself after the
   * third.
   */
  public int layoutPassCount = 0;
  /**
   * Controller of the screen on show; it is stopped before the next one is built and paused or
   * resumed with the activity. It is null for screens 8 and 16, whose controllers are not kept.
   */
  public Pausable currentScreen;
  public View parentView;
  public WifiConnectionListener connectionListener;
  /**
   * Set once a screen's connection callback fires; after that shouldReconnect is false, so leaving
   * the camera network no longer starts a search.
   */
  public boolean connectedToNubo = false;
  public String email;
  public String password;
  public String selectedWifiSsid;
  public SetupPresenter presenter;
  public int comingFrom;
  public View backButton;
  /**
   * Wi-Fi choices collected by setSelectedWifiSsid; cleared when going back below screen 20.
   */
  public List<WifiConfigRequest> subscriptions;
  public NoInternetBanner noInternetBanner;
  public ConnectionInfo connectionManager;
  public Handler handler;
  /**
   * Back history of screen numbers; pushCurrentScreen adds to it on each forward move and goBack
   * pops it.
   */
  public ScreenStack<Integer> screenHistory;
  /**
   * Set by the SIM and carrier entry points; it keeps shouldReconnect false, so no camera-network
   * search starts.
   */
  public boolean wizardLocked;
  public MediaPlayer flowController;

  /**
   * Builds the launch intent; wizardType selects the start screen in handleComingFrom.
   */
  public static Intent createIntent(Context context, int wizardType) {
    Intent intent = new Intent(context, SetupActivity.class);
    intent.putExtra(EXTRA_COMING_FROM, wizardType);
    return intent;
  }

  /**
   * Adds the camera id that initPresenter reads; -1 is treated there as no camera.
   */
  public static Intent createIntentForCamera(Context context, int wizardType, long cameraId) {
    Intent intent = createIntent(context, wizardType);
    intent.putExtra("CAMERA_ID", cameraId);
    return intent;
  }

  private void onMobileSetupClicked(View view) {
    chooseNextScreenFromEvent();
  }

  /**
   * Other connection types are ignored. A normal network during the connection steps means the
   * phone left the camera network, so a search starts with a 30-second deadline. Joining the
   * camera network always cancels that deadline, and on screen 20 moves the flow on.
   */
  private void onInternetConnectionChanged(WifiConnectionListener.ConnectionType type) {
    Logger.debug(TAG,
        "internetConnectionChanged() called with: type = [" + type + "]");
    switch (type) {
      case NORMAL:
        if (shouldReconnect()) {
          Logger.debug(TAG,
              "internetConnectionChanged: CONNECTING BACK TO NUBO WIFI");
          // The timeout is scheduled before the search starts, so a search that never finds the
          // camera network still ends on screen 40.
          scheduleReconnectTimeout();
          startConnectionCheck();
        }
        break;
      case NUBO_AD_HOC:
        // The search is stopped only when reconnect no longer applies, for example after a
        // screen's connection callback has set connectedToNubo.
        if (!shouldReconnect()) {
          Logger.debug(TAG,
              "internetConnectionChanged: CONNECTING BACK TO NORMAL WIFI");
          cancelConnectionCheck();
        }
        cancelReconnectTimeout();
        // Screen 20 waits for the phone to join the camera's network; the camera is then asked for its serial number.
        if (displayedIndex == SCREEN_20) {
          // Goes through FlowController, so the jump is ignored if a transition is still running.
          flowController.setSpeed(SCREEN_24);
        }
    }
  }

  /**
   * Posts onReconnectTimeout on the activity's handler; calling it twice posts two callbacks, but
   * cancelReconnectTimeout removes both.
   */
  public final void scheduleReconnectTimeout() {
    handler.postDelayed(this::onReconnectTimeout, RECONNECT_TIMEOUT_MS);
  }

  /**
   * Runs on the main thread through the handler; it jumps to screen 40 and asks the presenter to
   * begin setup without waiting any longer.
   */
  private void onReconnectTimeout() {
    flowController.setSpeed(SCREEN_40);
    presenter.beginSetup();
  }

  /**
   * Removes every callback and message on this handler, which here only carries the reconnect
   * timeout; onStop calls it so no jump fires while stopped.
   */
  public final void cancelReconnectTimeout() {
    handler.removeCallbacksAndMessages(null);
  }

  private void goToCongratsScreen() {
    flowController.setSpeed(SCREEN_44);
  }

  private void goToConnectionFailedScreen() {
    flowController.setSpeed(SCREEN_42);
  }

  private void goToFinalScreen() {
    flowController.setSpeed(SCREEN_46);
  }

  /**
   * True only from screen 20 on, while the camera network has not been confirmed and no SIM or
   * carrier entry point has locked the wizard. Example: displayedIndex 24, connectedToNubo false
   * and wizardLocked false give true.
   */
  public final boolean shouldReconnect() {
    return !connectedToNubo && !wizardLocked && displayedIndex >= SCREEN_20;
  }

  /**
   * Called through the SetupListener made by createNuboWifiCallback; it stops further reconnect
   * searches and starts setup on the presenter.
   */
  private void markConnectedToNubo() {
    connectedToNubo = true;
    presenter.beginSetup();
  }

  @Override
  public void onSetupSucceeded() {
    // getDuration returns displayedIndex, so from screen 42 on (the result screens and the SIM
    // screens) the outcome is dropped and the first outcome to arrive wins. The jump is posted to
    // the main thread because it drives views.
    if (flowController.getDuration() < SCREEN_42) {
      TaskRunner.runOnMainThread(this::goToCongratsScreen);
    }
  }

  @Override
  public void onConnectionFailed() {
    // Same guard as onSetupSucceeded: a failure that arrives after a result screen is shown is
    // ignored.
    if (flowController.getDuration() < SCREEN_42) {
      TaskRunner.runOnMainThread(this::goToConnectionFailedScreen);
    }
  }

  @Override
  public void onFinalStepRequested() {
    // Same guard: the final step is shown only if no result screen is on display yet.
    if (flowController.getDuration() < SCREEN_42) {
      TaskRunner.runOnMainThread(this::goToFinalScreen);
    }
  }

  /**
   * Builds the controller for screen i with the shared parentView and flowController. Stopping
   * first means the old screen is stopped even when the new index builds nothing; numbers without
   * a case, such as 4, 20, 30 and odd indexes, leave currentScreen as it was.
   */
  public final void createScreen(int i) {
    Logger.debug("NEXT SCREEN",""+i);
    if (currentScreen != null) {
      currentScreen.stop();
    }

    switch (i) {
      case SCREEN_0:
        // The placement and intro screens get a SubscriptionListener, so a subscription chosen on
        // them reaches the presenter.
        currentScreen = new PlacementController(this, parentView, flowController,
            new SubscriptionListener());
        break;
      case SCREEN_2:
        currentScreen = new PlacementTroubleshooter(this.getApplicationContext(), this.flowController,
            this.parentView);
        break;
      case SCREEN_6:
        currentScreen = new NuboIntroController(this.getApplicationContext(), this.flowController,
            this.parentView, new SubscriptionListener());
        break;
      case SCREEN_8:
        // This controller only works on parentView; currentScreen is set to null, so pause and
        // resume skip it.
        new ConnectionLostController(this, this.parentView,
                this.flowController);
        currentScreen = null;
        break;
      case SCREEN_10:
        currentScreen = new CheckLedsController(this.getApplicationContext(), this.flowController,
            this.parentView);
        break;
      case SCREEN_12:
        currentScreen = new BlinkingRedTroubleshooter(this.getApplicationContext(), this.flowController,
            this.parentView);
        break;
      case SCREEN_14:
        currentScreen = new SolidRedTroubleshooter(this.getApplicationContext(), this.flowController,
            this.parentView);
        break;
      case SCREEN_16:
        new ConsultFaqButton(this, this.parentView);
        currentScreen = null;
        break;
      case SCREEN_18:
        currentScreen = new ConnectionScreen(this, flowController, parentView);
        break;
      case SCREEN_22:
        currentScreen = new ConnectionPromptController(this, parentView,
            flowController);
        break;
      case SCREEN_24:
        currentScreen = new ConnectionStatusController(this, parentView,
            flowController);
        break;
      case SCREEN_26:
        currentScreen = new ConnectionCheckController(this, parentView,
            flowController);
        break;

      case SCREEN_28:
        currentScreen =
            new InternetCheckController(this, parentView, flowController);
        break;
      case SCREEN_32:
        // The connection type is recorded before the controller is built, so the shared connection
        // info already carries it.
        recordConnectionType("Wifi");
        currentScreen =
            new UnencryptedNetworkController(this, parentView, flowController,
                selectedWifiSsid, createNuboWifiCallback());
        break;
      case SCREEN_34:
        recordConnectionType("Wifi");
        currentScreen =
            new WifiPasswordController(this, parentView, selectedWifiSsid,
                flowController, createNuboWifiCallback());
        break;
      case SCREEN_36:
        recordConnectionType("Mobile");
        // All three connection screens share the same callback shape, which marks the camera as
        // connected and starts setup.
        currentScreen =
            new LoadingController(parentView, createNuboWifiCallback(),
                flowController);
        break;
      case SCREEN_38:
        currentScreen = new TryAgainController(parentView, flowController);
        break;
      case SCREEN_40:
        currentScreen = new LoadingScreen(parentView);
        break;
      case SCREEN_42:
        currentScreen =
            new ConnectionFailedScreen(this.getApplicationContext(), parentView,
                flowController);
        break;
      case SCREEN_44:
        currentScreen =
            new CameraAddedController(this.getApplicationContext(), parentView);
        break;
      case SCREEN_46:
        currentScreen =
            new CongratsScreen(this.getApplicationContext(), parentView);
        break;
      case SCREEN_48:
        currentScreen =
            new NewSimController(parentView, flowController, connectionManager);
        break;
      case SCREEN_50:
        currentScreen =
            new LockedSimController(parentView, flowController, connectionManager);
        break;
      case SCREEN_52:
        currentScreen = new CarrierChoiceController(parentView, flowController);
        break;
      case SCREEN_54:
        currentScreen =
            new SimCarrierController(parentView, flowController, connectionManager);
        break;
      case SCREEN_56:
        // The boolean differs between screens 56 and 58; showCarrierSelection opens 58.
        currentScreen = new SelectCarrierController(parentView, flowController,
            connectionManager, false);
        break;
      case SCREEN_58:
        currentScreen = new SelectCarrierController(parentView, flowController,
            connectionManager, true);
        break;
      case SCREEN_60:
        currentScreen = new SimErrorController(parentView, flowController);
        break;
      case SCREEN_62:
        currentScreen = new NoOpController();
        break;
      case SCREEN_64:
        currentScreen = new CarrierSuccessController(parentView, flowController);
        break;
      case SCREEN_66:
        currentScreen =
            new CarrierSuccessNotesController(parentView, flowController);
        break;
    }
  }

  /**
   * Stores the type on the shared ConnectionInfo, which the SIM screens also receive.
   */
  public final void recordConnectionType(String connectionType) {
    connectionManager.setConnectionType(connectionType);
  }

  /**
   * Logs in only when both email and password were set through setEmail and setPassword; otherwise
   * the listener is never called.
   */
  public void connectWithCredentials(final LoginListener loginListener) {
    if (email != null && password != null) {
      M2Application.getAccountManager().login(email, password, loginListener);
    }
  }

  // Picks the mobile setup screen from the SIM state of the sticky camera event
  public final void chooseNextScreenFromEvent() {
    CameraExtras cameraExtras =
        BusProvider.BUS.getStickyEvent(CameraExtras.class);
    // Without a sticky CameraExtras the plain mobile loading screen 36 is used.
    if (cameraExtras != null) {
      String simStatus = cameraExtras.getSimStatus();
      // Trace: "Auto" or "Confirmed" goes to 36, "OwnSimOldFirmware" to 62 and "PinRequired" to
      // 50; any other status goes to 54 when the SIM info lists exactly one carrier and to 58
      // otherwise, e.g. two carriers give 58.
      if (!"Auto".equals(simStatus) && !"Confirmed".equals(simStatus)) {
        if ("OwnSimOldFirmware".equals(simStatus)) {
          flowController.setSpeed(SCREEN_62);
        } else if ("PinRequired".equals(simStatus)) {
          flowController.setSpeed(SCREEN_50);
        } else if (cameraExtras.getSimInfo().getCarriers().length == 1) {
          flowController.setSpeed(SCREEN_54);
        } else {
          flowController.setSpeed(SCREEN_58);
        }
      } else {
        flowController.setSpeed(SCREEN_36);
      }
    } else {
      flowController.setSpeed(SCREEN_36);
    }
  }

  /**
   * Entry point for mode 7. It sets both flippers straight to screen 48 with no animation or
   * history entry, locks the wizard and hides back. The title is not set here; onCreate calls
   * updateTitle afterwards.
   */
  public final void showNewSimScreen() {
    wizardLocked = true;
    backButton.setVisibility(View.GONE);
    createScreen(SCREEN_48);
    topFlipper.setDisplayedChild(SCREEN_48);
    bottomFlipper.setDisplayedChild(SCREEN_48);
    displayedIndex = SCREEN_48;
    screenIndex = SCREEN_48;
    // Copies the child's declared height to the flipper; a negative value (match or wrap) is
    // passed on as it is.
    bottomFlipper.getLayoutParams().height =
        bottomFlipper.getChildAt(SCREEN_48).getLayoutParams().height;
  }

  /**
   * Same direct jump as showNewSimScreen, for mode 8 and screen 50.
   */
  public final void showLockedSimScreen() {
    wizardLocked = true;
    backButton.setVisibility(View.GONE);
    createScreen(SCREEN_50);
    topFlipper.setDisplayedChild(SCREEN_50);
    bottomFlipper.setDisplayedChild(SCREEN_50);
    displayedIndex = SCREEN_50;
    screenIndex = SCREEN_50;
    bottomFlipper.getLayoutParams().height =
        bottomFlipper.getChildAt(SCREEN_50).getLayoutParams().height;
  }

  /**
   * Shows screen 0 on both flippers without a transition, sets the title, runs the screen-0
   * picture animation and builds its controller. History and backButton are left as they are.
   */
  public void resetToFirstScreen() {
    displayedIndex = SCREEN_0;
    screenIndex = SCREEN_0;
    topFlipper.setDisplayedChild(displayedIndex);
    bottomFlipper.setDisplayedChild(displayedIndex);
    bottomFlipper.getLayoutParams().height =
        bottomFlipper.getChildAt(displayedIndex).getLayoutParams().height;
    updateTitle();
    animateForScreen(true);
    createScreen(displayedIndex);
  }

  public void setSelectedWifiSsid(String selectedWifiSsid) {
    this.selectedWifiSsid = selectedWifiSsid;
    // The chosen network goes with the camera when it is added.
    WifiConfigRequest wifiInfo = new WifiConfigRequest();
    wifiInfo.setSsid(selectedWifiSsid);
    // Each call appends another request, so picking twice keeps both in subscriptions while the
    // presenter is handed only the latest.
    subscriptions.add(wifiInfo);
    presenter.setWifiInfo(wifiInfo);
  }

  /**
   * Starts the presenter's Wi-Fi search; callers pair it with scheduleReconnectTimeout.
   */
  public void startConnectionCheck() {
    presenter.startWifiSetup();
  }

  public void cancelConnectionCheck() {
    presenter.stopWifiSearch();
  }

  public final void registerWifiReceiver() {
    // Flag value 4 is Context.RECEIVER_NOT_EXPORTED, so other apps cannot send to this receiver;
    // unregisterWifiReceiver undoes it in onStop.
    registerReceiver(connectionListener,
        new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION), 4);
  }

  public void setCameraName(String cameraName) {
    presenter.setCameraName(cameraName);
  }

  public void setCameraSerialNumber(String serialNumber) {
    presenter.setCameraSerialNumber(serialNumber);
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * A new intent that carries data restarts at screen 0 through setSpeed, so it is ignored
   * mid-transition and pushes the current screen to history.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getData() != null) {
      flowController.setSpeed(SCREEN_0);
    }
  }

  /**
   * The bus is only registered while resumed, so onInternetConnectionEvent is not delivered while
   * paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    BusProvider.BUS.unregister(this);
    if (currentScreen != null) {
      currentScreen.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    BusProvider.BUS.register(this);
    if (currentScreen != null) {
      currentScreen.resume();
    }
  }

  /**
   * Attaches the presenter and the receiver on each start. If the wizard is past screen 20 and
   * still unconnected, the search and its 30-second timeout start again, since onStop cancelled
   * the timeout.
   */
  @Override
  public void onStart() {
    super.onStart();
    presenter.attachView(this);
    registerWifiReceiver();
    if (shouldReconnect()) {
      scheduleReconnectTimeout();
      startConnectionCheck();
    }
  }

  /**
   * Undoes onStart and drops both pending timeouts so nothing jumps while stopped; the Wi-Fi
   * search itself keeps running until onDestroy.
   */
  @Override
  public void onStop() {
    super.onStop();
    presenter.detachView();
    unregisterWifiReceiver();
    presenter.cancelTimeout();
    cancelReconnectTimeout();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cancelConnectionCheck();
  }

  /**
   * Entry point for mode 9. The sticky SIM data is copied into connectionManager before screen 58
   * is built, because its controller reads connectionManager; the jump then works like
   * showNewSimScreen.
   */
  public final void showCarrierSelection() {
    wizardLocked = true;
    CameraExtras cameraExtras =
        BusProvider.BUS.getStickyEvent(CameraExtras.class);
    if (cameraExtras != null) {
      connectionManager.setSimCard(cameraExtras);
    }
    backButton.setVisibility(View.GONE);
    createScreen(SCREEN_58);
    topFlipper.setDisplayedChild(SCREEN_58);
    bottomFlipper.setDisplayedChild(SCREEN_58);
    displayedIndex = SCREEN_58;
    screenIndex = SCREEN_58;
    bottomFlipper.getLayoutParams().height =
        bottomFlipper.getChildAt(SCREEN_58).getLayoutParams().height;
  }

  /**
   * Same as resetToFirstScreen but with back hidden; used for mode 5.
   */
  public void restartFlow() {
    resetToFirstScreen();
    backButton.setVisibility(View.GONE);
  }


  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Clears currentScreen so nothing is resumed, then starts the no-camera activity in a new task
   * with the old task cleared, which ends this activity; the slide animation plays as a move back.
   */
  public void openNoCameraScreen() {
    currentScreen =
        null;
    Intent intent = new Intent(this, NoCameraLinkedActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    overridePendingTransition(R.anim.activity_in_from_left,
        R.anim.activity_out_to_right);
  }

  /**
   * Runs the picture and glow animation for screenIndex. It is called in both transition phases,
   * and the helpers check animationDone so each acts in one phase: slide-out and glow dismissal in
   * the first, slide-in and glow display in the second.
   */
  public final void animateForScreen(boolean isAnimationForward) {
    switch (screenIndex) {

      // Screen 8 going forward shows the first bounce image; going back keeps pictureView visible
      // through the top flipper's out animation.
      case SCREEN_8:
        dismissGlowingAnimation();
        Logger.debug(TAG, "CONNECTION LOST");
        if (isAnimationForward) {
          pictureView.setImageResource(R.drawable.bounce01);
        } else {
          hideTopFlipperOnBack();
        }
        slideInTransition(isAnimationForward);
        break;
      case SCREEN_10:
        slideInTransition(isAnimationForward);
        showGlowingAnimation(R.drawable.glowing_led_animation);
        break;
      case SCREEN_18:
        // Screen 18 animates only in the second phase; in the first it leaves the current picture
        // and glow alone.
        if (animationDone) {
          slideInTransition(isAnimationForward);
          showGlowingAnimation(R.drawable.blinking_led_animation);
        }
        break;
      case SCREEN_20:
        slideInTransition(isAnimationForward);
        showGlowingAnimation(R.drawable.blinking_led_animation);
        break;
      case SCREEN_0:
      case SCREEN_2:
      case SCREEN_4:
      case SCREEN_6:
      case SCREEN_12:
      case SCREEN_14:
        dismissGlowingAnimation();
        animateOutToSide(isAnimationForward);
        break;
      case SCREEN_22:
        dismissGlowingAnimation();
        animateOutToSide(isAnimationForward);
        break;
      case SCREEN_30:
      case SCREEN_36:
      case SCREEN_40:
        dismissGlowingAnimation();
        slideInTransition(isAnimationForward);
        break;
      case SCREEN_50:
      case SCREEN_52:
      case SCREEN_54:
      case SCREEN_58:
      case SCREEN_48:
      case SCREEN_60:
      case SCREEN_62:
        animateOutToSide(isAnimationForward);
        dismissGlowingAnimation();
        break;
      // Screens without a case only fade the glow out, and only in the first phase.
      default:
        dismissGlowingAnimation();
        break;
    }
  }

  /**
   * Acts only in a transition's first phase. It fades the container out and, at the end, hides and
   * stops the drawable; the cast fails and is logged when the image is not an AnimationDrawable.
   */
  public final void dismissGlowingAnimation() {
    if (animationDone) {
      return;
    }
    Logger.debug(TAG, "dismissCameraWithGlowingAnimation: ");
    findViewById(R.id.activity_setup_glowing_animation_container)
        .animate()
        .alpha(0)
        .setDuration(GLOW_FADE_DURATION_MS)
        .setListener(new AnimatorEndListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            ImageView cameraGlowingImage = (ImageView) findViewById(
                R.id.activity_setup_glowing_animation_view);
            try {
              cameraGlowingImage.getDrawable().setVisible(false, true);
              ((AnimationDrawable) cameraGlowingImage.getDrawable()).stop();
            } catch (ClassCastException e) {
              Logger.error(TAG, "showGlowingAnimation: " + e);
            }
          }
        })
        .start();
  }

  /**
   * Acts only in the second phase. The new drawable is set first, then the container fades in
   * after 300 ms over 100 ms, and only at the end of the fade does the frame animation start.
   */
  public final void showGlowingAnimation(int animationId) {
    if (!animationDone) {
      return;
    }

    Logger.debug(TAG, "showGlowingAnimation: ");
    ImageView cameraGlowingImage =
        (ImageView) findViewById(R.id.activity_setup_glowing_animation_view);
    cameraGlowingImage.setImageResource(animationId);
    View container =
        findViewById(R.id.activity_setup_glowing_animation_container);
    container.setVisibility(View.VISIBLE);
    container.animate()
        .alpha(1)
        .setDuration(GLOW_FADE_DURATION_MS)
        .setStartDelay(GLOW_START_DELAY_MS)
        .setListener(new AnimatorEndListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            try {
              cameraGlowingImage.getDrawable().setVisible(true, true);
              ((AnimationDrawable) cameraGlowingImage.getDrawable()).start();
            } catch (ClassCastException e) {
              Logger.error(TAG, "showGlowingAnimation: " + e);
            }
          }
        })
        .start();
  }

  /**
   * Slides pictureView out only when it is in (glowVisible) and only in the first phase: to the
   * left going forward, to the right going back. fillAfter keeps it off-screen once the animation
   * ends.
   */
  public final void animateOutToSide(boolean isAnimationForward) {
    if (!glowVisible) {
      return;
    }
    if (animationDone) {
      return;
    }
    glowVisible = false;
    Animation slideOut;
    if (isAnimationForward) {
      slideOut = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
    } else {
      slideOut = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
    }
    slideOut.setFillAfter(true);
    pictureView.startAnimation(slideOut);
  }

  /**
   * Mirror of animateOutToSide: slides in only when out and only in the second phase, from the
   * right going forward and from the left going back.
   */
  public final void slideInTransition(boolean isAnimationForward) {
    if (glowVisible) {
      return;
    }
    if (!animationDone) {
      return;
    }
    glowVisible = true;
    pictureView.setVisibility(View.VISIBLE);
    Animation slideIn;
    if (isAnimationForward) {
      slideIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
    } else {
      slideIn = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
    }
    slideIn.setFillAfter(true);
    pictureView.startAnimation(slideIn);
  }

  /**
   * Starts a transition to screenIndex. The top flipper first moves one child toward the target,
   * an odd index; its in animation ends by showing that same odd child on the bottom flipper,
   * whose out animation starts the resize. The resize end puts displayedIndex back to screenIndex
   * and shows the target bottom child; that second out animation shows the target on top and
   * builds the controller. Example forward 22 to 24: displayedIndex 22, 23, then 24.
   */
  public final void animateToScreen(boolean isAnimationForward) {
    Logger.debug(TAG, "animateToNext: "+ isAnimationForward+" "+screenIndex);

    animationDone = false;
    updateTitle();
    int childHeight = bottomFlipper.getChildAt(screenIndex)
        .getLayoutParams().height;
    // A negative declared height means match or wrap, so the bottom takes the full screen less the
    // toolbar; otherwise it is the child height plus twice the top padding, e.g. child 500 and
    // padding 20 give 540.
    if (childHeight < 0) {
      contentHeight = screenHeight - toolbar.getLayoutParams().height;
    } else {
      contentHeight = bottomFlipper.getPaddingTop() * 2 + childHeight;
    }
    // Resizes the bottom flipper to contentHeight over 300 ms; BottomAnimationListener starts it,
    // not this method.
    Animation resizeAnimation = new ViewHeightAnimation(bottomFlipper,
        contentHeight, 300, true);
    configureScreenAnimations(isAnimationForward);

    if (isAnimationForward) {
      bottomFlipper.setInAnimation(this, R.anim.in_from_right);
      bottomFlipper.setOutAnimation(this, R.anim.out_to_left);
      displayedIndex++;
    } else {
      bottomFlipper.setInAnimation(this, R.anim.in_from_left);
      bottomFlipper.setOutAnimation(this, R.anim.out_to_right);
      displayedIndex--;
    }
    // Listeners are attached to the animation objects just set, so this must come after
    // configureScreenAnimations and the setInAnimation and setOutAnimation calls above.
    topFlipper.getInAnimation()
        .setAnimationListener(new SlideInListener(isAnimationForward));
    topFlipper.getOutAnimation()
        .setAnimationListener(new SlideOutListener(isAnimationForward));
    bottomFlipper.getOutAnimation()
        .setAnimationListener(new BottomAnimationListener(resizeAnimation));
    resizeAnimation.setAnimationListener(new ResizeAnimationListener());
    topFlipper.setDisplayedChild(displayedIndex);
  }

  /**
   * Picks the top-flipper animations and back visibility for the target screen. Back is shown
   * first and hidden on 36, 44, 46, 64 and 66.
   */
  public final void configureScreenAnimations(boolean isAnimationForward) {
    this.topFlipper.setOutAnimation(this, R.anim.out_to_left);
    this.topFlipper.setInAnimation(this, R.anim.in_from_right);
    this.backButton.setVisibility(View.VISIBLE);
    switch (screenIndex) {
      case SCREEN_8:
        if (!isAnimationForward) {
          this.topFlipper.setOutAnimation(this, R.anim.out_to_right);
          this.topFlipper.setInAnimation(this, R.anim.in_from_left);
          hideTopFlipperOnBack();
        }
        break;
      case SCREEN_46:
      case SCREEN_44:
        this.backButton.setVisibility(View.GONE);
        this.topFlipper.setOutAnimation(this, R.anim.fade_out);
        this.topFlipper.setInAnimation(this, R.anim.in_from_top);
        break;
      case SCREEN_64:
      case SCREEN_66:
      case SCREEN_36:
        this.backButton.setVisibility(View.GONE);
        this.topFlipper.setOutAnimation(this,
            isAnimationForward ? R.anim.out_to_left : R.anim.out_to_right);
        this.topFlipper.setInAnimation(this,
            isAnimationForward ? R.anim.in_from_right : R.anim.in_from_left);
        break;
      case SCREEN_38:
        this.topFlipper.setOutAnimation(this, R.anim.do_nothing);
        this.topFlipper.setInAnimation(this, R.anim.do_nothing);
        break;
      default:
        // Other screens show back only when history is not empty and FlowController has not been
        // disabled through disableBack.
        boolean noScreenToGoBack = screenHistory.size() > 0 && flowController.isPlaying();
        this.backButton.setVisibility(noScreenToGoBack ? View.VISIBLE : View.GONE);
        this.topFlipper.setOutAnimation(this,
            isAnimationForward ? R.anim.out_to_left : R.anim.out_to_right);
        this.topFlipper.setInAnimation(this,
            isAnimationForward ? R.anim.in_from_right : R.anim.in_from_left);
        break;
    }
  }

  /**
   * Replaces the listener on the top flipper's current out animation; while displayedIndex is 8 it
   * keeps pictureView visible at both start and end.
   */
  public final void hideTopFlipperOnBack() {
    this.topFlipper.getOutAnimation()
        .setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            if (displayedIndex == SCREEN_8) {
              pictureView.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            if (displayedIndex == SCREEN_8) {
              pictureView.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
  }

  /**
   * Shows the toolbar, hides the mobile setup view and then sets the title for screenIndex. In the
   * reconnect flow (comingFrom 2) every screen is titled Reconnect. Screens 8 to 16 and odd
   * indexes have no case and keep the previous title.
   */
  public final void updateTitle() {
    toolbar.setVisibility(View.VISIBLE);
    setSetupViewVisible(false);
    if (this.comingFrom == SCREEN_2_ALIAS) {
      this.titleView.setText(getString(R.string.Reconnect));
      // The mobile setup view shows on screen 30 only, and only when mobile data is enabled; the
      // same holds in both branches.
      if (screenIndex == SCREEN_30) {
        setSetupViewVisible(connectionManager.isDataEnabled());
      }
    } else {
      switch (screenIndex) {
        case SCREEN_48:
          this.titleView.setText(R.string.NewSimDetected);
          break;
        case SCREEN_60:
        case SCREEN_62:
          this.titleView.setText(R.string.Error);
          break;
        case SCREEN_44:
          this.titleView.setText(R.string.Congratz);
          break;
        case SCREEN_30:
          this.titleView.setText(R.string.SetUpNubo);
          setSetupViewVisible(connectionManager.isDataEnabled());
          break;
        case SCREEN_0:
        case SCREEN_2:
          this.titleView.setText(R.string.PlacementScreen);
          break;
        case SCREEN_6:
        case SCREEN_28:
        case SCREEN_34:
        case SCREEN_32:
          this.titleView.setText(R.string.SetUpNubo);
          break;
        case SCREEN_40:
          this.titleView.setText(this.getString(R.string.ConnectionFound));
          break;
        case SCREEN_64:
        case SCREEN_66:
          this.titleView.setText(R.string.Success);
          break;
        case SCREEN_4:
          this.titleView.setText(R.string.Subscription);
          break;
        case SCREEN_46:
          this.titleView.setText(R.string.Congratz);
          break;
        case SCREEN_36:
        case SCREEN_38:
          this.titleView.setText(R.string.MobileNetworkSetupWizardTitle);
          break;
        case SCREEN_42:
          this.titleView.setText(this.getString(R.string.ConnectionFailed));
          break;
        case SCREEN_18:
        case SCREEN_24:
        case SCREEN_20:
        case SCREEN_22:
        case SCREEN_26:
          this.titleView.setText(R.string.ConnectionLabel);
          break;
        case SCREEN_50:
          this.titleView.setText(R.string.BrabeVoWizardLockedSimtitle);
          break;
        case SCREEN_52:
        case SCREEN_58:
        case SCREEN_56:
        case SCREEN_54:
          this.titleView.setText(R.string.ChooseCarrier);
          break;

      }
    }
  }

  /**
   * The view's click leads to chooseNextScreenFromEvent.
   */
  public final void setSetupViewVisible(boolean visible) {
    findViewById(R.id.mobile_setup_view).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Delivered by the event bus between onResume and onPause. From screen 20 on it only restarts
   * the presenter timeout. Earlier it cancels the timeout and refreshes the banner, and it does
   * nothing if the banner has not been built yet.
   */
  @Subscribe
  public void onInternetConnectionEvent(InternetConnectionEvent event) {
    if (displayedIndex >= SCREEN_20) {
      presenter.restartTimeout();
      return;
    }
    if (noInternetBanner == null) {
      return;
    }
    presenter.cancelTimeout();
    noInternetBanner.refresh();
  }

  /**
   * Each call returns a new listener bound to markConnectedToNubo.
   */
  public final SetupListener createNuboWifiCallback() {
    return this::markConnectedToNubo;
  }

  /**
   * Entry point for mode 2: jumps straight to screen 8 with the picture already shown. glowVisible
   * is set so that the next first phase slides the picture out, not in.
   */
  public void showCameraLinkedScreen() {
    createScreen(SCREEN_8);
    topFlipper.setDisplayedChild(SCREEN_8);
    bottomFlipper.setDisplayedChild(SCREEN_8);
    displayedIndex = SCREEN_8;
    screenIndex = SCREEN_8;
    bottomFlipper.getLayoutParams().height =
        bottomFlipper.getChildAt(SCREEN_8).getLayoutParams().height;
    pictureView.setVisibility(View.VISIBLE);
    glowVisible = true;
  }

  /**
   * Posted so it runs after the pending layout, once the resized flipper has its height.
   */
  public void postScrollToBottom() {
    scrollView.post(this::scrollToBottom);
  }

  public void setNuboWifiId(final int wifiId) {
    presenter.connectToWifi(wifiId);
  }

  /**
   * Scrolls down, locks scrolling, hides the keyboard and clears any vertical offset on the bottom
   * flipper.
   */
  private void scrollToBottom() {
    scrollView.fullScroll(View.FOCUS_DOWN);
    Navigator.setScrollEnabled(false, scrollView);
    Navigator.hideKeyboard(this);
    bottomFlipper.setTranslationY(0);
  }

  public int getComingFrom() {
    return this.comingFrom;
  }

  /**
   * Sets the reconnect text on the banner view before wrapping it; onInternetConnectionEvent and
   * onBackPressed use the banner.
   */
  public final void initNoInternetBanner() {
    View noInternet =
        findViewById(R.id.activity_setup_no_internet_connection);
    TextView text = noInternet.findViewById(
        R.id.layout_no_internet_connection_text);
    text.setText(R.string.PleaseBePatientWhileReconnecting);
    this.noInternetBanner = new NoInternetBanner(this.getApplicationContext(),
        noInternet);
  }

  /**
   * Needs connectionManager, so onCreate runs it after creating that. A CAMERA_ID extra other than
   * -1 loads that camera from the repository and sets it on the presenter.
   */
  public final void initPresenter() {
    // The SetupWifiManager reports a network id back through setNuboWifiId, which asks the
    // presenter to connect.
    presenter = new SetupPresenterImpl(connectionManager,
        new SetupWifiManager(getApplicationContext(), this::setNuboWifiId));
    long id = getIntent().getLongExtra("CAMERA_ID", -1L);
    if (id != -1L) {
      connectionManager.setCameraId(id);
      Camera camera = M2Application.getCameraRepository()
          .getCamera(id);
      presenter.setCamera(camera);
      // The camera's own subscription arrives from the cloud a little later.
      M2Application.getSetupSubscriptions().getCameraSubscription(id)
          .subscribe(presenter::setSubscription,
              error -> Logger.error(TAG, "No subscription for camera " + id + ": " + error));
    }
  }

  /**
   * Maps the launch mode to a start screen. Modes 4, 6, 10 and WizardLauncher.MODE_NEW_CAMERA
   * start at screen 0, mode 5 does the same with back hidden, modes 7, 8 and 9 open the SIM
   * screens and mode 2 opens screen 8. Any other value sets no screen here. The stored mode is
   * also read by updateTitle and onBackPressed.
   */
  public void handleComingFrom(Intent intent) {
    this.comingFrom = intent.getIntExtra(EXTRA_COMING_FROM, 0);

    switch (this.comingFrom) {
      case WizardLauncher.MODE_NEW_CAMERA: {
        resetToFirstScreen();
        break;
      }
      case 4: {
        resetToFirstScreen();
        break;
      }
      case 6: {
        resetToFirstScreen();
        break;
      }
      case 5: {
        restartFlow();
        break;
      }
      case 10: {
        resetToFirstScreen();
        break;
      }
      case 7: {
        showNewSimScreen();
        break;
      }
      case 8: {
        showLockedSimScreen();
        break;
      }
      case 9: {
        showCarrierSelection();
        break;
      }
      case 2: {
        showCameraLinkedScreen();
        break;
      }
    }
  }

  public final void initWifiListener() {
    // Wi-Fi state changes arrive in onInternetConnectionChanged. The receiver is only registered
    // in onStart, so this must run before that, as it does in onCreate.
    connectionListener = new WifiConnectionListener(this::onInternetConnectionChanged);
  }

  /**
   * Looks up the views, wires the back and mobile setup clicks, installs two layout listeners that
   * size the flippers and builds the banner.
   */
  public final void bindViews() {
    parentView = findViewById(R.id.id_parent_setup);
    scrollView = findViewById(R.id.activity_setup_scroll_view);
    topFlipper = findViewById(R.id.id_setup_flipper_top);
    topBackground = findViewById(R.id.id_background_top_flipper);
    pictureView = findViewById(R.id.id_pic_background);
    bottomFlipper = findViewById(R.id.id_setup_flipper_bottom);
    toolbar = findViewById(R.id.toolbar_setup);
    titleView = toolbar.findViewById(R.id.toolbar_title);
    backButton = toolbar.findViewById(R.id.activity_setup_back_button);
    backButton.setOnClickListener(this::onBackButtonClicked);
    parentView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Sizing repeats for three passes, since each requestLayout below changes heights that
            // are read on the next pass.
            layoutPassCount++;

            // The scroll view and its content are pinned to the height measured now, so later
            // content changes do not grow them.
            screenHeight = scrollView.getHeight();
            scrollView.getLayoutParams().height = screenHeight;
            scrollView.getChildAt(0).getLayoutParams().height =
                screenHeight;
            // Bottom height is the shown child's height plus both paddings; if that equals the
            // whole screen, the toolbar height is taken off. Example: screen 1800, child 560 and
            // paddings 20 and 20 give 600.
            int bottomFlipperHeight =
                bottomFlipper.getCurrentView().getHeight() +
                    bottomFlipper.getPaddingBottom() +
                    bottomFlipper.getPaddingTop();
            if (bottomFlipperHeight == screenHeight) {
              bottomFlipperHeight = (int) (bottomFlipperHeight -
                  getResources().getDimension(R.dimen.height_toolbar));
            }
            bottomFlipper.getLayoutParams().height = bottomFlipperHeight;
            bottomFlipper.getCurrentView().invalidate();
            bottomFlipper.requestLayout();
            // Uses the bottom flipper's current measured height, not the value just set, so the
            // top height catches up on the next pass. With screen 1800 and bottom 600, the top and
            // its background get 1200.
            int topFlipperHeight = screenHeight - bottomFlipper.getHeight();
            topFlipper.getLayoutParams().height = topFlipperHeight;
            topBackground.getLayoutParams().height = topFlipperHeight;
            topFlipper.requestLayout();
            if (layoutPassCount > 2) {
              parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        });
    bottomFlipper.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            Logger.debug(TAG,
                "onGlobalLayout() called with: " + scrollView.getHeight() +
                    "  " + toolbar.getHeight());
            // Runs once: screen 22's child is stretched to fill the scroll view less the toolbar
            // and the flipper paddings, e.g. 1800 - 150 - 20 - 20 = 1610.
            bottomFlipper.getChildAt(SCREEN_22).getLayoutParams().height = scrollView.getMeasuredHeight() -
                    toolbar.getMeasuredHeight() -
                    bottomFlipper.getPaddingTop() -
                    bottomFlipper.getPaddingBottom();
            bottomFlipper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
    findViewById(R.id.mobile_setup_view).setOnClickListener(this::onMobileSetupClicked);
    initNoInternetBanner();
  }

  public final void unregisterWifiReceiver() {
    unregisterReceiverSafely(connectionListener);
  }

  /**
   * Unregistering a receiver that is not registered throws IllegalArgumentException; it is logged
   * so that an unmatched unregister does not crash the activity.
   */
  public final void unregisterReceiverSafely(BroadcastReceiver receiver) {
    if (receiver != null) {
      try {
        unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
        Logger.error(TAG, e.toString());
      }
    }
  }

  // Screens that are not kept in the back history
  public final void pushCurrentScreen() {
    // Skipping these means back passes over them; e.g. after jumping from 20 to 24, back from 24
    // returns to the entry saved before 20.
    if (displayedIndex == SCREEN_20 || displayedIndex == SCREEN_44
        || displayedIndex == SCREEN_46 || displayedIndex == SCREEN_42
        || displayedIndex == SCREEN_38) {
      return;
    }
    screenHistory.push(displayedIndex);
  }

  /**
   * Creation order matters: history, flow controller, connection info, handler and list must exist
   * before initPresenter and handleComingFrom use them, and views must be bound before any screen
   * is shown. updateTitle comes after handleComingFrom because the direct SIM and camera-linked
   * jumps do not set the title.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup);
    screenHistory = new ScreenStackImpl<>();
    flowController = new FlowController();
    connectionManager = new ConnectionInfoImpl();
    handler = new Handler();
    subscriptions = new ArrayList<>();
    initPresenter();
    bindViews();
    handleComingFrom(getIntent());
    updateTitle();
    initWifiListener();
  }

  private void onBackButtonClicked(View view) {
    onBackPressed();
  }

  public String getSelectedWifiSsid() {
    return selectedWifiSsid;
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Ignored during a transition and while the no-internet banner is visible. With no history,
   * modes 5 and 6 open the no-camera screen and other modes finish. On screens 44 and 46 back does
   * nothing; otherwise FlowController.goBack animates to the previous screen.
   */
  @Override
  public void onBackPressed() {
    if (!backAllowed) {
      return;
    }
    if (noInternetBanner != null &&
        noInternetBanner.isVisible()) {
      return;
    }
    if (screenHistory.size() == 0) {
      if (comingFrom == 6 ||
          comingFrom == 5) {
        openNoCameraScreen();
      } else {
        currentScreen = null;
        finish();
      }
    } else {
      if (displayedIndex == SCREEN_44 || displayedIndex == SCREEN_46) {
        return;
      }
      flowController.goBack();
    }
  }

  /**
   * Listener on the bottom flipper's out animation. The same listener fires in both phases and
   * tells them apart by whether displayedIndex is odd.
   */
  public class BottomAnimationListener implements Animation.AnimationListener {
    public Animation animation;

    public BottomAnimationListener(Animation animation) {
      this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Odd index means the bottom flipper still has to resize
      if (displayedIndex % 2 != 0) {
        bottomFlipper.post(
            () -> bottomFlipper.startAnimation(this.animation));
      } else {
        // An even index means the resize has finished and the target child is in place: the top
        // flipper shows the target as well, and the screen's controller is built last.
        topFlipper.post(() -> topFlipper.setDisplayedChild(screenIndex));
        createScreen(screenIndex);
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  /**
   * Passed to the placement and intro screens; forwards a chosen subscription to the presenter.
   */
  public class SubscriptionListener implements PlayerListener {
    @Override
    public void onEvent(Subscription subscription) {
      Logger.debug(TAG,
          "setSubscription() called with: subscription = [" + subscription + "]");
      presenter.setSubscription(subscription);
    }
  }

  /**
   * Attached to the top flipper's out animation in animateToScreen; it starts the first-phase
   * picture animations.
   */
  public class SlideOutListener implements Animation.AnimationListener {
    public boolean forward;

    public SlideOutListener(boolean forward) {
      this.forward = forward;
    }

    @Override
    public void onAnimationStart(Animation animation) {
      if (!animationDone) {
        animateForScreen(this.forward);
      }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  /**
   * Attached to the top flipper's in animation. In the first phase its end shows the odd middle
   * child on the bottom flipper and sets the top out animation to do nothing, so the second top
   * switch only animates in. In the second phase its start runs the picture animations and its end
   * allows back again.
   */
  public class SlideInListener implements Animation.AnimationListener {
    public boolean forward;

    public SlideInListener(boolean forward) {
      this.forward = forward;
    }

    @Override
    public void onAnimationStart(Animation animation) {
      if (animationDone) {
        animateForScreen(this.forward);
      }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (animationDone) {
        backAllowed = true;
      } else {
        topFlipper.setOutAnimation(SetupActivity.this, R.anim.do_nothing);
        bottomFlipper.post(() -> bottomFlipper.setDisplayedChild(displayedIndex));
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  public class ResizeAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
      // The top flipper takes the height the bottom will have at the end, e.g. screen 1800 and
      // content 540 give 1260; the change applies at the next layout.
      int newHeight = screenHeight - contentHeight;
      topFlipper.getLayoutParams().height = newHeight;
      topBackground.getLayoutParams().height = newHeight;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Marks the second phase: displayedIndex returns to the target, so the bottom flipper's next
      // out-animation end sees an even index.
      animationDone = true;
      displayedIndex = screenIndex;
      bottomFlipper.post(() -> bottomFlipper.setDisplayedChild(screenIndex));

      postScrollToBottom();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  /**
   * MediaPlayer implementation passed to most screen controllers as their navigation handle.
   * setSpeed jumps to a screen, prepare steps two ahead and goBack pops history; setVolume,
   * release and seekTo edit history directly; getDuration returns displayedIndex; disableBack and
   * reset switch the flag that isPlaying returns.
   */
  public class FlowController implements MediaPlayer {
    /**
     * When false, goBack does nothing and configureScreenAnimations hides back on the default
     * screens.
     */
    public boolean enabled = true;

    /**
     * Runs the backward transition; goBack calls it on the UI thread.
     */
    private void unlockAnimating() {
      animateToScreen(false);
    }

    private void lockAnimatingAfterNext() {
      animateToScreen(true);
    }

    private void lockAnimatingAfterJump() {
      animateToScreen(true);
    }

    @Override
    public void goBack() {
      // The keyboard is hidden even when the move is refused. A negative popped value finishes the
      // activity.
      Navigator.hideKeyboard(SetupActivity.this);
      if (!backAllowed || !enabled) {
        return;
      }
      backAllowed = false;
      screenIndex = screenHistory.pop();
      if (screenIndex < 0) {
        finish();
        return;
      }
      // displayedIndex is set two above the target so that animateToScreen's decrement lands on
      // the odd child just above it, e.g. target 22 gives 24 and then 23.
      displayedIndex = screenIndex + 2;
      // Going back before screen 20 stops the Wi-Fi search and drops the chosen network from both
      // the list and the presenter.
      if (screenIndex < SCREEN_20 || screenIndex == SCREEN_10) {
        cancelConnectionCheck();
        subscriptions.clear();
        presenter.setWifiInfo(null);
      }

      runOnUiThread(this::unlockAnimating);
    }

    @Override
    public boolean isPlaying() {
      return enabled;
    }

    @Override
    public void disableBack() {
      this.enabled = false;
    }

    /**
     * Replaces the top history entry so that back from the next screen goes to previousScreen;
     * with empty history the exception is only logged.
     */
    @Override
    public void seekTo(int previousScreen) {
      try {
        screenHistory.replaceTop(
            previousScreen);
      } catch (EmptyStackException e) {
        Logger.exception(TAG, "setPreviousScreen: ", e);
      }
    }

    /**
     * Drops the newest history entry; empty history is only logged.
     */
    @Override
    public void release() {
      try {
        screenHistory.pop();
      } catch (EmptyStackException e) {
        Logger.error(TAG, "removeLastFromHistory: " + e.toString());
      }
    }

    /**
     * Pushes a screen number without checks, so it bypasses the exclusions in pushCurrentScreen.
     */
    @Override
    public void setVolume(int screenIndex) {
      screenHistory.push(screenIndex);
    }

    @Override
    public int getDuration() {
      return displayedIndex;
    }

    /**
     * Steps forward by two from screenIndex, e.g. 22 to 24, after saving the current screen;
     * ignored while a transition runs.
     */
    @Override
    public void prepare() {
      if (!backAllowed) {
        return;
      }
      backAllowed = false;
      pushCurrentScreen();
      screenIndex += SCREEN_2_ALIAS;
      runOnUiThread(this::lockAnimatingAfterNext);
    }

    /**
     * Jumps to any screen number, saving the current one first unless pushCurrentScreen excludes
     * it. A jump requested mid-transition is dropped, not queued.
     */
    @Override
    public void setSpeed(final int nextDesiredKid) {
      if (!backAllowed) {
        return;
      }
      backAllowed = false;
      pushCurrentScreen();
      screenIndex = nextDesiredKid;
      runOnUiThread(this::lockAnimatingAfterJump);
    }

    /**
     * Re-enables back after disableBack.
     */
    @Override
    public void reset() {
      this.enabled = true;
    }
  }
}
