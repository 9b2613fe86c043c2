/*
 * Shows an event's image in a peek popup. When the popup's item is clicked, it looks up the
 * event's image URL from the event id it was built with and has Picasso load that URL into the
 * rounded image view.
 */
package com.norlenex.nubo.feature.timeline;

import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.squareup.picasso.Picasso;

import app.listener.ViewListenerAdapter;

class CameraPeekBinder extends ViewListenerAdapter {

  private final TimelineActivity activity;
  private final Long eventId;

  CameraPeekBinder(final TimelineActivity activity, final Long eventId) {
    super();
    this.activity = activity;
    this.eventId = eventId;
  }

  @Override public void onItemClick(View view) {
    final RoundedImageView img = view.findViewById(R.id.image_camera_peek);
    String url = M2Application.getImageUrlProvider().getImageUrl(eventId);
    Picasso.with(activity.getApplicationContext())
        .load(url)
        .into(img);
  }
}
