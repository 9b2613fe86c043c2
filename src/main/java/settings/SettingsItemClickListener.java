/*
 * Adds an add-new callback to the item click listener used by the settings camera list.
 */
package settings;

import listener.ItemClickListener;

public interface SettingsItemClickListener extends ItemClickListener {
    void onAddNewClick();
}
