/*
 * Holds the views of one zone card, found by id once in the constructor: name label, status icon,
 * go-to-zone button, thumbnail grid, thumbnail pager and page dots. The fields are public and read
 * directly by other code; ZoneCardSwipeCallback uses rootView and zonePager.
 */
package app.zones;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.zones.fragment.recycler.CameraThumbnailsRecyclerView;
import com.norlenex.nubo.feature.zones.fragment.recycler.ZoneCardViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class ZoneCardViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView labelView;
    public ImageView statusView;
    public ImageView gotoZoneButton;
    public CameraThumbnailsRecyclerView cameraThumbnails;
    public ZoneCardViewPager zonePager;
    public DotsIndicator dotsIndicator;

    public ZoneCardViewHolder(View view) {
        super(view);

        // rootView is the same object as itemView, so code can use either.
        this.rootView = view;
        this.labelView = view.findViewById(R.id.label_zone_name);
        this.statusView = rootView.findViewById(R.id.view_zone_status);
        this.gotoZoneButton = rootView.findViewById(R.id.btn_goto_zone);
        this.cameraThumbnails = rootView.findViewById(R.id.grid_camera_thumbnails);
        this.zonePager = rootView.findViewById(R.id.pager_camera_thumbnails);
        this.dotsIndicator = rootView.findViewById(R.id.indicator_thumbnails_page);
    }

}
