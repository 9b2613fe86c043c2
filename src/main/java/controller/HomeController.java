package controller;

import app.timing.TimestampStore;

/** Drives the zone home screen while it is visible: the zone's name and its cameras' SIM prompts. */
public interface HomeController {

    /**
     * Starts watching. The view gives the zone id (getLastUpdated), takes the zone name (setLabel)
     * and opens SIM setup for a camera whose SIM needs its PIN (setLastUpdated) or is new (setCount).
     */
    void resume(TimestampStore view);

    /** Stops watching until the next resume. */
    void pause();
}
