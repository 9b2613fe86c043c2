/*
 * Callback that receives a clicked view together with its int position.
 */
package app.callback;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
