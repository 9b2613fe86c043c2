/*
 * Tracks internet and server reachability in a static BehaviorSubject shared by every receiver
 * instance, using 1 for online, 2 for offline and 3 for server down. A broadcast goes to the
 * listener when one was given; otherwise checkConnection runs. That check reports offline at once
 * when the device has no connection, and otherwise pings the server. Each outcome is posted as an
 * InternetConnectionEvent on the bus and pushed to the subject, so bus subscribers and
 * connectionStates() observers see the same result.
 */
package com.norlenex.nubo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvalin.mobile_sdk.api.server.model.Pong;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.norlenex.nubo.application.M2Application;

import events.InternetConnectionEvent;

import bus.BusProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import listeners.NetworkChangeListener;

import util.NetworkUtils2;

public class NetworkChangeReceiver extends BroadcastReceiver {

  public static final String TAG = "NetworkChangeReceiver";

  public static Subject<Integer> connectionState = BehaviorSubject.create();
  public NetworkChangeListener listener;

  public NetworkChangeReceiver() {
  }

  public NetworkChangeReceiver(NetworkChangeListener listener) {
    this.listener = listener;
  }

  public static void checkConnection() {
    if (!NetworkUtils2.isConnected(M2Application.getAppContext())) {
      // notify connection failed
      BusProvider.BUS.post(InternetConnectionEvent.Offline);
      connectionState.onNext(2);
    } else {
      // The ping is retried as far as RetryCountPredicate(5, 1000) allows before onPingFailed sees
      // the error.
      M2Application.getSdkServer().getServerApi().pingServer()
          .retry(new RetryCountPredicate(5, 1000))
          .subscribe(NetworkChangeReceiver::onPingSucceeded, NetworkChangeReceiver::onPingFailed);
    }
  }

  /** The latest state published (1 online, 2 offline, 3 server down); online before the first check. */
  public static int getLastState() {
    // The cast holds only while the field keeps the BehaviorSubject it starts with.
    Integer state = ((BehaviorSubject<Integer>) connectionState).getValue();
    return state != null ? state : 1;
  }

  public static Flowable<Integer> connectionStates() {
    // A new subscriber first gets the latest state the BehaviorSubject holds. With LATEST, a slow
    // consumer receives only the newest pending value.
    return connectionState.toFlowable(BackpressureStrategy.LATEST);
  }

  public static void onPingSucceeded(Pong pong) throws Exception {
    BusProvider.BUS.post(InternetConnectionEvent.Online);
    connectionState.onNext(1);
  }

  public static void onPingFailed(Throwable error) throws Exception {
    // A network connection error means offline (2); any other failure left after the retries is
    // treated as the server being down (3).
    if (NetworkUtils.isNetworkConnectionError(error)) {
      // notify connection failed
      BusProvider.BUS.post(InternetConnectionEvent.Offline);
      connectionState.onNext(2);
    } else {
      // server is down or has problems
      BusProvider.BUS.post(InternetConnectionEvent.ServerDown);
      connectionState.onNext(3);
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (listener != null) {
      listener.onNetworkChange();
    } else {
      checkConnection();
    }
  }
}
