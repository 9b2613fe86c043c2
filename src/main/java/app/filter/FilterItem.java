/*
 * Holds the fixed id, name and thumbnail of one filter row, plus a mutable selected flag.
 * FeedFilterAdapter reads that flag only when the id is bound for the first time.
 */
package app.filter;

import android.graphics.Bitmap;

public final class FilterItem {

    public final String id;
    public final String name;
    public final Bitmap thumbnail;
    /**
     * Calling setSelected after an id's first bind does not change the adapter's selection.
     */
    public boolean selected;

    public FilterItem(String id, String name, Bitmap thumbnail, boolean selected) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
