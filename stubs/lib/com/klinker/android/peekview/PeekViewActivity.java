package com.klinker.android.peekview;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the peekview library's base activity (not served by the registries): an activity
 * over whose content a long-pressed item can show a peek.
 */
public class PeekViewActivity extends AppCompatActivity {
}
