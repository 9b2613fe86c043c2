/*
 * Shows the no-camera-slots notice from its data-bound layout. The OK and Cancel buttons both just
 * finish the activity, returning to the screen that started it, such as
 * ZoneSettingNewCameraActivity when its slot check fails.
 */
package com.norlenex.nubo.feature.zonesettings;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import databinding.NoCameraSlotsAvailableBinding;

public class NoCameraSlotsAvailableActivity extends BaseTrackedActivity {

  private void onOkClicked(View view) {
    finish();
  }

  private void onCancelClicked(View view) {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NoCameraSlotsAvailableBinding binding = DataBindingUtil
        .setContentView(this, R.layout.activity_no_camera_slots_available);
    binding.okButton.setOnClickListener(this::onOkClicked);
    binding.cancelButton.setOnClickListener(this::onCancelClicked);
  }
}
