/*
 * Integer ids for the screens that Navigator can open, used as an annotation to mark int
 * parameters that must hold one of them.
 */
package screennav;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps the annotation for source-level checks only; it is absent from compiled
 * classes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScreenId {

    int SPLASH = 0;

    int HOME = 1;

    int NO_CAMERA_LINKED = 2;

    int WELCOME = 3;

    int NO_INTERNET = 4;

    int SERVER_UNAVAILABLE = 5;

    int ZONES_DASHBOARD = 6;

    int ZONE_WIZARD = 7;

    int FIRST_SCREEN = 8;
}
