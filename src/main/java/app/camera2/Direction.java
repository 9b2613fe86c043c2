/*
 * Six direction strings are kept as constants of an annotation with SOURCE retention, so the
 * annotation itself is not kept in class files.
 */
package app.camera2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Direction {
    String DIRECTION_UP = "Up";
    String DIRECTION_DOWN = "Down";
    String DIRECTION_LEFT = "Left";
    String DIRECTION_RIGHT = "Right";
    String DIRECTION_IN = "In";
    String DIRECTION_OUT = "Out";
}
