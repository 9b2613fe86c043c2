/*
 * Sends a marker click into OnMarkerClickListenerStub through its Binder as a remote caller would:
 * a Parcel with the listener's interface token and the marker's binder, transacted with code 1.
 * The stub gives the listener the MarkerDelegate attached to that binder and writes a no-exception
 * header and the boolean answer as an int into the reply; code 2 is refused.
 */
package maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maps.shared.MarkerDelegate;
import maps.shared.MarkerDelegateStub;

/** A marker click as the Maps service sends it over Binder: the listener gets the marker and its answer goes back. */
@RunWith(RobolectricTestRunner.class)
public class OnMarkerClickListenerStubTest {

    private MarkerDelegate clicked;

    @Test
    public void aClickReachesTheListenerAndItsAnswerIsWrittenBack() throws Exception {
        OnMarkerClickListenerStub listener = new OnMarkerClickListenerStub() {
            @Override
            public boolean onMarkerClick(MarkerDelegate marker) {
                clicked = marker;
                return true;
            }
        };
        Binder markerBinder = new Binder();
        MarkerDelegate marker = () -> markerBinder;
        // attachInterface makes the binder's local interface the marker itself, so the listener
        // receives that same object, as assertSame checks.
        markerBinder.attachInterface(marker, MarkerDelegateStub.DESCRIPTOR);

        Parcel reply = Parcel.obtain();
        assertTrue(listener.asBinder().transact(1, request(markerBinder), reply, 0));
        // The reply is rewound before reading, and readException comes first because the reply
        // begins with the exception header.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt());
        assertSame(marker, clicked);

        assertFalse(listener.asBinder().transact(2, request(markerBinder), Parcel.obtain(), 0));
    }

    private static Parcel request(IBinder marker) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMarkerClickListener");
        data.writeStrongBinder(marker);
        data.setDataPosition(0);
        return data;
    }
}
