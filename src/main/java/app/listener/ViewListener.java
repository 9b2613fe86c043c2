/*
 * Callbacks for a view being shown, hidden, or having an item clicked.
 */
package app.listener;

import android.view.View;

public interface ViewListener
{
	void onShow();

	void onHide();

	void onItemClick(View view);
}
