/*
 * Lists the four player state ints; the annotation is kept only in source, so it marks int
 * parameters and return values without any runtime check.
 */
package player.state;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayerState {
  int STATE_IDLE = 0;
  int STATE_LOADING = 1;
  int STATE_PLAYING = 2;
  int STATE_STOPPED = 3;
}
