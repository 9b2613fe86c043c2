/*
 * Runs the camera search of the first setup step each time the step resumes or the host pushes
 * into the retry subject. The search runs on an io thread. discoverAddresses collects the senders
 * of SSDP replies, identify asks the SDK sniffer about each address in turn, and the first device
 * identified ends the search. Results come back on the main thread, which updates the status text,
 * the manual-setup button and the icon mode. The outcomes reach the host only through the
 * subjects.
 */
package camerasearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import auth.AuthProvider;
import camera.wizard.BaseWizardFragment;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Wizard step 1: looks for a camera on the phone's local network. Devices that answer a UPnP
 * (SSDP) search are identified one by one with the SDK's CameraSniffer; the first camera found is
 * emitted. The icon mode tells the host to show loading (1), a refresh icon (0) or nothing.
 */
public class BitSourceCursor extends BaseWizardFragment {

    public static final String SSDP_ADDRESS = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    /** Settings (CameraSniffer.PREFS_NAME) for where the search is sent instead of the SSDP group address and port. */
    public static final String KEY_SEARCH_ADDRESS = "Camera Search Address";
    public static final String KEY_SEARCH_PORT = "Camera Search Port";
    /**
     * MX: 2 in the request asks devices to answer within two seconds, so a 3000 ms window leaves
     * room for late replies.
     */
    public static final int SEARCH_WINDOW_MS = 3000;
    public static final String M_SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
            + "MAN: \"ssdp:discover\"\r\nMX: 2\r\nST: upnp:rootdevice\r\n\r\n";

    public final PublishSubject<Device> deviceSubject = PublishSubject.create();
    public final PublishSubject<Integer> manualSetupSubject = PublishSubject.create();
    public final PublishSubject<Integer> iconModeSubject = PublishSubject.create();
    public final PublishSubject<Integer> retrySubject = PublishSubject.create();
    public final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable searchDisposable;

    public TextView statusText;
    public View manualButton;

    @Override
    public int getTitleResId() {
        return R.string.AddCamera;
    }

    @Override
    public int getStep() {
        return 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_search, container, false);
        statusText = view.findViewById(R.id.text_search_status);
        manualButton = view.findViewById(R.id.button_manual_setup);
        manualButton.setOnClickListener(v -> manualSetupSubject.onNext(0));
        // This subscription is dropped by onDestroyView and added again with each new view.
        disposables.add(retrySubject.subscribe(retry -> search()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        search();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /** Starts a search; a search still running is replaced. */
    public final void search() {
        // Before onCreateView there are no views to update, so a retry that early does nothing.
        if (statusText == null) {
            return;
        }
        statusText.setText(R.string.SearchingForCamera);
        manualButton.setVisibility(View.INVISIBLE);
        iconModeSubject.onNext(1);
        if (searchDisposable != null) {
            // CompositeDisposable.remove also disposes, so the earlier search stops before the new
            // one starts.
            disposables.remove(searchDisposable);
        }
        // concatMapMaybe asks about one address at a time, in discovery order. onErrorComplete
        // turns a sniffer error into an empty answer so the next address is tried, and
        // firstElement cancels the rest once a device arrives. An empty address set, or a failure
        // at every address, completes empty and ends in onNothingFound.
        searchDisposable = Observable.fromCallable(BitSourceCursor::discoverAddresses)
                .flatMapIterable(addresses -> addresses)
                .concatMapMaybe(ip -> identify(ip).onErrorComplete())
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCameraFound, error -> onNothingFound(), this::onNothingFound);
        disposables.add(searchDisposable);
    }

    private void onCameraFound(Device device) {
        // -1 tells the host to show no icon once a camera is found.
        iconModeSubject.onNext(-1);
        deviceSubject.onNext(device);
    }

    private void onNothingFound() {
        // 0 asks for the refresh icon so the user can search again.
        iconModeSubject.onNext(0);
        statusText.setText(R.string.NoCameraFound);
        manualButton.setVisibility(View.VISIBLE);
    }

    /** Asks the SDK's sniffer whether the device at ip is a supported camera. */
    private io.reactivex.Maybe<Device> identify(String ip) {
        return io.reactivex.Maybe.create(emitter -> {
            CameraSniffer sniffer = new CameraSniffer(M2Application.getAppContext(), new SnifferAdapter() {
                @Override
                public void onError(MobileSdkError error) {
                    emitter.onError(error);
                }

                @Override
                public void onFoundManually(Device device) {
                    emitter.onSuccess(device);
                }
            }, M2Application.getServerUrl() + "/rest/v2.2/");
            // The sniffer sends the logged-in user's token through AuthProvider.
            sniffer.setProvider(new AuthProvider());
            sniffer.searchDeviceManuallyAt(ip);
        });
    }

    /** The addresses of the devices that answer an SSDP search within the search window. */
    private static Set<String> discoverAddresses() throws Exception {
        Set<String> addresses = new LinkedHashSet<>();
        // US-ASCII matches the plain-text SSDP request.
        byte[] request = M_SEARCH.getBytes(StandardCharsets.US_ASCII);
        SharedPreferences settings = M2Application.getAppContext().getSharedPreferences(CameraSniffer.PREFS_NAME, Context.MODE_PRIVATE);
        try (DatagramSocket socket = new DatagramSocket()) {
            // A 500 ms receive timeout wakes the loop, so the end of the window is checked at
            // least twice a second.
            socket.setSoTimeout(500);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(settings.getString(KEY_SEARCH_ADDRESS, SSDP_ADDRESS)),
                    Integer.parseInt(settings.getString(KEY_SEARCH_PORT, String.valueOf(SSDP_PORT)))));
            long end = System.currentTimeMillis() + SEARCH_WINDOW_MS;
            // Only the sender's address is used, so a reply longer than 2048 bytes being cut off
            // does not matter.
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                    // The LinkedHashSet drops repeat replies from one host and keeps first-reply
                    // order, which is the order identify later tries them in.
                    addresses.add(answer.getAddress().getHostAddress());
                } catch (SocketTimeoutException ignored) {
                    // Keep listening until the window closes.
                }
            }
        }
        return addresses;
    }

    public Observable<Device> deviceEvents() {
        return deviceSubject;
    }

    /** Emits when the user chooses to set the camera up by hand. */
    public Observable<Integer> manualSetupEvents() {
        return manualSetupSubject;
    }

    public Observable<Integer> iconModeEvents() {
        return iconModeSubject;
    }

    /** The host pushes into it to search again. */
    public Subject<Integer> retryEvents() {
        return retrySubject;
    }
}
