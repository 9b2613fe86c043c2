package com.norlenex.nubo.feature.common.basetrackedactivites;

import com.klinker.android.peekview.PeekViewActivity;

/** Base of the app's tabbed activities: their fragments may show a peek over the screen. */
public abstract class BaseTrackedFragmentActivity extends PeekViewActivity {
}
