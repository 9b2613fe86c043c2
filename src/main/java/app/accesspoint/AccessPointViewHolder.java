/*
 * Holds one row's text view, looked up once at construction, and writes a hotspot's ESSID into it
 * on each bind.
 */
package app.accesspoint;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;
import com.norlenex.nubo.R;

public class AccessPointViewHolder extends RecyclerView.ViewHolder {

    public TextView essidView;

    public AccessPointViewHolder(View itemView) {
        super(itemView);
        // Looking the view up once here avoids a findViewById call on every bind.
        essidView = itemView.findViewById(R.id.access_point_view);
    }

    public void bind(CameraHotspot wifiAccessPoint) {
        essidView.setText(wifiAccessPoint.getEssid());
    }

}
