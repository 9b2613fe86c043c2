/*
 * Source-only annotation whose int constants name two filter options, 0 and 1.
 */
package app.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FilterOption {

    int OPTION_FIRST  = 0;
    int OPTION_SECOND = 1;
}
