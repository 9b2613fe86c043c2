package cq;

/** Steps the zoom of the timeline strip in and out, between its closest and its widest view. */
public interface ZoomController {

    /** Sets the first zoom level: the default one, or the closest one to look at a single event. */
    void initialize(boolean defaultZoom);

    void zoomIn();

    void zoomOut();
}
