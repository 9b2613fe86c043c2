package com.norlenex.nubo.feature.common.basetrackedactivites;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's activities that show an action bar. */
public abstract class BaseTrackedActionBarActivity extends AppCompatActivity {
}
